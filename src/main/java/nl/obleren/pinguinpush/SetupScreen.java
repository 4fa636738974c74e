/*
 * Lays out and runs a settings screen. The constructor builds labelled buttons in rows 1 to 7 from
 * the scorer name and the current game settings. It then scales the shared logo to the screen
 * height less margins and pins it to the right edge. Each frame, render draws the dimmed
 * background and the logo, then draws the buttons in turn. A button's draw reports a touch
 * released inside it, and the screen passes that button to context.go. The Screen lifecycle
 * methods are empty.
 */
package nl.obleren.pinguinpush;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

class SetupScreen implements Screen {

  private final PinguinPush context;
  private final SimpleButton buttonMusic;
  private final SimpleButton buttonSound;
  private final SimpleButton buttonScorerName;
  private final SimpleButton buttonTouchScroll;
  private final SimpleButton buttonTouchDirection;
  private final SimpleButton buttonBackground;
  private final SimpleButton buttonFinish;
  private final SpriteBatch batch;
  private final Sprite logo;
  private final float pixY;
  private final float pixX;

  enum ButtonType {
    SOUND, MUSIC, START, HELP, BACK, TOP100, SHARE, EXIT, TOUCHSCROLL,
    ACCELEROMETER, RESUME, RESTART, BACKGROUND, POSTSCORE, NAME, GOPRO, SETTINGS
  }

  public SetupScreen(PinguinPush context, String scorerName) {
    this.context = context;

    buttonScorerName = new SimpleButton(context, ButtonType.NAME, 1, scorerName);
    buttonMusic = new SimpleButton(context, ButtonType.MUSIC, 2, context.getGameSettings().isMusicEnabled());
    buttonSound = new SimpleButton(context, ButtonType.SOUND, 3, context.getGameSettings().isSoundEnabled());
    buttonTouchScroll = new SimpleButton(context, ButtonType.TOUCHSCROLL, 4, context.getGameSettings().isScrollByTouch());
    buttonTouchDirection = new SimpleButton(context, ButtonType.ACCELEROMETER, 5, context.getGameSettings().isAccellPrefer());
    buttonBackground = new SimpleButton(context, ButtonType.BACKGROUND, 6, context.getGameSettings().isBackgroundDark());
    buttonFinish = new SimpleButton(context, ButtonType.BACK, 7);

    batch = context.getBatch();
    logo = context.getGameAssets().logo;

    float logoHeight = logo.getHeight();
    float logoWidth = logo.getWidth();

    // One margin of eight units serves as the top, bottom and right gap. For example, screen 480
    // high and 800 wide with margin 10 gives pixY 80 and height 320; a logo 100 wide and 200 high
    // then gets width 160 and pixX 800 - 80 - 160 = 560.
    pixY = context.getMargin() * 8;
    float height = context.getScreenHeight() - (2f * pixY);
    float width = (height / logoHeight) * logoWidth;
    pixX = context.getScreenWidth() - pixY - width;
    logo.setBounds(context.getWorld().calcX(pixX), context.getWorld().calcY(pixY, height), width, height);
  }

  @Override
  public void render(float delta) {

    context.getGameAssets().backGround.draw(batch, 0.33f);
    logo.draw(batch);

    // A hit sets the touch status to NONE inside SimpleButton, so buttons checked after it in this
    // frame do not take the same release.
    if (buttonMusic.draw(batch)) {
      context.go(buttonMusic);
    }
    if (buttonSound.draw(batch)) {
      context.go(buttonSound);
    }
    if (buttonTouchScroll.draw(batch)) {
      context.go(buttonTouchScroll);
    }

    if (buttonTouchDirection.draw(batch)) {
      context.go(buttonTouchDirection);
    }

    if (buttonScorerName.draw(batch)) {
      context.go(buttonScorerName);
    }

    if (buttonFinish.draw(context.getBatch())) {
      context.go(buttonFinish);
    }
  }

  @Override
  public void resize(int width, int height) {
  }

  @Override
  public void show() {
  }

  @Override
  public void hide() {
  }

  @Override
  public void pause() {
  }

  @Override
  public void resume() {
  }

  @Override
  public void dispose() {
  }

  public SimpleButton getButtonScorerName() {
    return buttonScorerName;
  }
}
