package nl.obleren.pinguinpush;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import nl.obleren.pinguinpush.SetupScreen.ButtonType;

/**
 * operates a smaller button with or without value in configuration screens
 */
class SimpleButton {

    private String scorerName = "";
    private final boolean hasValue;
    private final PinguinPush context;
    private final ButtonType buttonType;
    private final float height;
    private final float width;
    private final float pixX;
    private final float pixY;
    private final float x;
    private final float y;
    private String text;
    private final TextButton button;

    /**
     * implements button recources and determines its textual value
     * 
     * @param _context
     * @param buttonType
     * @param row
     */
    public SimpleButton(PinguinPush _context, ButtonType buttonType, int row) {
        // Plain action button: only three heights wide, and setSetting leaves its text unchanged
        // because hasValue is false.
        hasValue = false;
        context = _context;
        this.buttonType = buttonType;

        // standardize width and height:
        // button dimensions relative to screen and global text size:
        height = (context.getScreenHeight() - (4f * context.getMargin())) / 8f;
        width = height * 3f;
        // button top left corner relative to screen view port:
        pixX = context.getMargin() * 2f;
        // Row 1 starts two margins from the top; e.g. with a margin of 10 and a height of 60, row
        // 3 starts at 20 + 2 * 60 = 140 pixels.
        pixY = context.getMargin() * 2f + ((row - 1) * height);
        // button top left corner in internal screen coordinates:
        x = context.getWorld().calcX(pixX);
        // pixX and pixY are kept in screen pixels for the touch test; x and y are the world
        // coordinates used for drawing.
        y = context.getWorld().calcY(pixY, height);

        // the button text:
        text = context.getButtonText(buttonType) + "";

        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = context.getGameAssets().getSmallerFont();
        buttonStyle.up = new TextureRegionDrawable(context.getGameAssets().menuMessageButton);
        button = new TextButton(text, buttonStyle);
        final Label buttonLabel = button.getLabel();
        buttonLabel.setAlignment(Align.center, Align.center);
        buttonLabel.setHeight(height - (2f * context.getMargin()));
        buttonLabel.setWidth(width - (2f * context.getMargin()));
        // With wrap off, long labels run over a single line instead of being broken across lines.
        buttonLabel.setWrap(false);
        button.setBounds(x, y, width, height);
    }

    /**
     * implements the name field's button and determines its textual value
     * 
     * @param _context
     * @param buttonType
     * @param row
     * @param _scorerName
     */
    public SimpleButton(PinguinPush _context, ButtonType buttonType, int row, String _scorerName) {
        // Name button: twice as wide as an action button so that it can hold the name after its
        // label.
        hasValue = true;
        context = _context;
        scorerName = _scorerName;
        this.buttonType = buttonType;

        // button dimensions relative to screen and global text size:
        height = (context.getScreenHeight() - (4f * context.getMargin())) / 8f;
        width = height * 6f;
        // button top left corner relative to screen view port:
        pixX = context.getMargin() * 2f;
        pixY = context.getMargin() * 2f + ((row - 1) * height);
        // button top left corner in internal screen coordinates:
        x = context.getWorld().calcX(pixX);
        y = context.getWorld().calcY(pixY, height);

        // the button text
        text = context.getButtonText(buttonType) + "";

        if (buttonType == ButtonType.NAME) {
            // An empty name shows the empty placeholder text instead of a trailing blank.
            if (!scorerName.equals("")) {
                text += " " + scorerName;
            } else {
                text += " " + context.res(R.string.empty);
            }
        }

        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = context.getGameAssets().getSmallerFont();
        buttonStyle.up = new TextureRegionDrawable(context.getGameAssets().menuMessageButton);
        button = new TextButton(text, buttonStyle);
        final Label buttonLabel = button.getLabel();
        buttonLabel.setAlignment(Align.center, Align.center);
        buttonLabel.setHeight(height - (2f * context.getMargin()));
        buttonLabel.setWidth(width - (2f * context.getMargin()));
        buttonLabel.setWrap(false);
        button.setBounds(x, y, width, height);
    }

    /**
     * implements a boolean button and determines its textual value
     * 
     * @param _context
     * @param buttonType
     * @param row
     * @param setting
     */
    public SimpleButton(PinguinPush _context, ButtonType buttonType, int row, boolean setting) {
        // Boolean button: shows dark or light for BACKGROUND and on or off for every other type.
        hasValue = true;
        context = _context;
        this.buttonType = buttonType;

        // button dimensions relative to screen and global text size:
        height = (context.getScreenHeight() - (4f * context.getMargin())) / 8f;
        width = height * 6f;
        // button top left corner relative to screen view port:
        pixX = context.getMargin() * 2f;
        pixY = context.getMargin() * 2f + ((row - 1) * height);
        // button top left corner in internal screen coordinates:
        x = context.getWorld().calcX(pixX);
        y = context.getWorld().calcY(pixY, height);

        // the button text
        text = context.getButtonText(buttonType) + "";

        if (buttonType == ButtonType.BACKGROUND) {
            if (setting) {
                text += " " + context.res(R.string.dark);
            } else {
                text += " " + context.res(R.string.light);
            }
        } else {
            if (setting) {
                text += " " + context.res(R.string.on);
            } else {
                text += " " + context.res(R.string.off);
            }
        }

        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = context.getGameAssets().getSmallerFont();
        buttonStyle.up = new TextureRegionDrawable(context.getGameAssets().menuMessageButton);
        button = new TextButton(text, buttonStyle);
        final Label buttonLabel = button.getLabel();
        buttonLabel.setAlignment(Align.center, Align.center);
        buttonLabel.setHeight(height - (2f * context.getMargin()));
        buttonLabel.setWidth(width - (2f * context.getMargin()));
        buttonLabel.setWrap(false);
        button.setBounds(x, y, width, height);

    }

    public ButtonType getButtonType() {
        return buttonType;
    }

    public
    /**
     * now draw, check what has happened and report what <br>
     * note: if not pushed, returns false!
     */
    boolean draw(SpriteBatch batch) {
        // call the button's render method
        button.draw(batch, 1);
        // did user hit the button?
        return checkIfTouched();
    }

    /**
     * look if user has touched the button
     */
    private boolean checkIfTouched() {

        // only if touch was noticed and ended:
        if (context.getTouchStatus() == PinguinPush.TouchStatus.UP) {
            // has touch location been inside button?
            if ((context.getTouchX() >= pixX) && (context.getTouchX() < pixX + width)
                    && (context.getTouchY() >= pixY)
                    && (context.getTouchY() < pixY + height)) {

                // feedback to the user:
                context.play(context.getGameAssets().tick);

                // set touch status to none, to show it has been processed
                context.setTouchStatus(PinguinPush.TouchStatus.NONE);

                // report back push:
                return true;
            }

        }
        return false;
    }

    /**
     * updates textual value based on boolean
     */
    public void setSetting(boolean setting) {
        // Action buttons keep their fixed text.
        if (hasValue) {
            text = context.getButtonText(buttonType) + "";
            if (buttonType == ButtonType.BACKGROUND) {
                if (setting) {
                    text += " " + context.res(R.string.dark);
                } else {
                    text += " " + context.res(R.string.light);
                }
            } else {
                if (setting) {
                    text += " " + context.res(R.string.on);
                } else {
                    text += " " + context.res(R.string.off);
                }
            }
            final Label buttonLabel = button.getLabel();
            buttonLabel.setText(text);
        }
    }

    public float getY() {
        return y;
    }

    public float getHeight() {
        return height;
    }

    public void setName(String newName) {
        if (buttonType == ButtonType.NAME) {
            // Text is rebuilt only when the name really changes, so an unchanged name sends no
            // online request.
            if (!newName.equals(scorerName)) {
                text = context.getButtonText(buttonType) + "";
                if (!newName.equals("")) {
                    text += " " + newName;

                    // change the online user names:
                    ChangeNameOnline nameChange = new ChangeNameOnline(newName, context.getGameSettings()
                            .getAndroid_id());
                    if (nameChange.getResponseCode() == 200) {
                        context.addSubtitle(context.res(R.string.nameupdated));
                    }

                } else {
                    text += " " + context.res(R.string.empty);
                }
                final Label buttonLabel = button.getLabel();
                buttonLabel.setText(text);
            }
        }
        // The stored name is updated even for non-NAME buttons, where it has no effect on the
        // text.
        scorerName = newName;
    }

    public float getWidth() {
        return width;
    }

}
