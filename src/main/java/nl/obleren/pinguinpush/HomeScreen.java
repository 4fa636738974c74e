package nl.obleren.pinguinpush;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The Class HomeScreen.
 * 
 * @category Menu
 */
class HomeScreen implements Screen {

    /** boolean so see if already played before. */
    private boolean played = false;
    
    /** The Reference to the PinguinPush. */
    private final PinguinPush context;

    /** The button start. */
    private final SimpleButton buttonStart;

    /** The button resume. */
    private final SimpleButton buttonResume;

    /** The button settings. */
    private final SimpleButton buttonSettings;

    /** The button help. */
    private final SimpleButton buttonHelp;

    /** The button top100. */
    private final SimpleButton buttonTop100;

    /** The button share. */
    private final SimpleButton buttonShare;

    /** The button restart. */
    private final SimpleButton buttonReStart;

    /** The button send your end score */
    private final SimpleButton buttonPostScore;
    
    /** The button go pro */
    private final SimpleButton buttonGoPro;
    
    /** The button exit. */
    private final SimpleButton buttonExit;

    /** The batch. */
    private final SpriteBatch batch;

    /** The logo sprite. */
    private final Sprite logo;

    /** The pixel margin Y around the logo. */
    private final float pixY;

    /** The pixel X position of the logo. */
    private final float pixX;

    /** The PRO text X position. */
    private final float proX;

    /** The PRO text y position. */
    private final float proY;

    /** The PRO text width. */
    private final float proWidth;

    /**
     * Instantiates a new home screen.
     *
     * @param context
     *            Reference to the current PinguinPush
     */
    public HomeScreen(PinguinPush context) {

	this.context = context;

	this.buttonStart = new SimpleButton(context, SetupScreen.ButtonType.START, 1);
	// Start and resume share slot 1 because render draws only one of them, based on whether the
	// current level has started.
	this.buttonResume = new SimpleButton(context, SetupScreen.ButtonType.RESUME, 1);
	this.buttonSettings = new SimpleButton(context, SetupScreen.ButtonType.SETTINGS, 2);
	this.buttonHelp = new SimpleButton(context, SetupScreen.ButtonType.HELP, 3);
	this.buttonTop100 = new SimpleButton(context, SetupScreen.ButtonType.TOP100, 4);

	this.buttonShare = new SimpleButton(context, SetupScreen.ButtonType.SHARE, 5);

	// Restart, post score and go pro share slot 6; render shows at most one of them.
	this.buttonReStart = new SimpleButton(context, SetupScreen.ButtonType.RESTART, 6);
	this.buttonPostScore = new SimpleButton(context, SetupScreen.ButtonType.POSTSCORE, 6);
	this.buttonGoPro = new SimpleButton(context, SetupScreen.ButtonType.GOPRO, 6);
	this.buttonExit = new SimpleButton(context, SetupScreen.ButtonType.EXIT, 7);

	this.batch = context.getBatch();

	this.logo = this.context.getGameAssets().logo;
	float logoH = this.logo.getHeight();
	float logoW = this.logo.getWidth();

	// The logo margin is eight base margins on all sides.
	this.pixY = this.context.getMargin() * 8;

	float newLogoH = this.context.getScreenHeight() - (2 * this.pixY);
	// Width is scaled to keep the logo's aspect ratio. For example, a 200x100 logo at height 300
	// becomes 600 wide.
	float newLogoW = newLogoH / logoH * logoW;

	// The logo is right-aligned, leaving pixY free at the right edge.
	this.pixX = this.context.getScreenWidth() - this.pixY - newLogoW;

	this.logo.setBounds(this.context.getWorld().calcX(this.pixX), this.context.getWorld().calcY(this.pixY,
		newLogoH), newLogoW, newLogoH);

	this.proX = this.context.getWorld().calcX(this.pixX);
	this.proY = this.context.calcY(
		this.pixY + newLogoH - this.context.getGameAssets().getFont().getCapHeight(),
		-this.context.getGameAssets().getFont().getCapHeight());
	this.proWidth = this.context.getScreenWidth() - (2 * this.pixY);

	// A rank badge is a quarter of the logo height and sits right of the exit button column, 1.25
	// badge heights above the bottom margin.
	float rankSize = newLogoH / 4.0f;
	float rankX = this.context.getMargin() * 4 + this.buttonExit.getWidth() + (0.45f * rankSize);

	this.context.getGameAssets().nr1.setBounds(this.context.getWorld().calcX(rankX), this.context.getWorld()
		.calcY(this.pixY + (1.25f * rankSize), rankSize), rankSize, rankSize);

	this.context.getGameAssets().nr2.setBounds(this.context.getWorld().calcX(rankX), this.context.getWorld()
		.calcY(this.pixY + (1.25f * rankSize), rankSize), rankSize, rankSize);

	this.context.getGameAssets().nr3.setBounds(this.context.getWorld().calcX(rankX), this.context.getWorld()
		.calcY(this.pixY + (1.25f * rankSize), rankSize), rankSize, rankSize);

    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.Screen#render(float)
     */
    @Override
    public void render(float delta) {

	this.context.getGameAssets().backGround.draw(this.batch, 0.33f);

	// The top-5 list is placed just above the restart button slot.
	this.context.drawTopScorersTop5(delta, this.buttonReStart.getY() + this.buttonReStart.getHeight());

	this.logo.draw(this.batch);

	if (this.context.getWorld().getCurrentLevel().isStarted()) {
	    if (this.buttonResume.draw(this.batch)) {
		this.context.go(this.buttonResume);
	    }
	} else {
	    if (this.buttonStart.draw(this.batch)) {
		this.context.go(this.buttonStart);
	    }
	}

	if (this.buttonTop100.draw(this.batch)) {
	    this.context.go(this.buttonTop100);
	}
	if (this.buttonHelp.draw(this.batch)) {
	    this.context.go(this.buttonHelp);

	}
	if (this.buttonShare.draw(this.batch)) {
	    this.context.go(this.buttonShare);

	}

	if (this.buttonSettings.draw(this.batch)) {
	    this.context.go(this.buttonSettings);

	}

	if (this.context.getWorld().getCurrentLevel().isStarted()) {
	    if (this.buttonReStart.draw(this.batch)) {
		this.context.go(this.buttonReStart);

	    }
	} else {
	// offer posting an unposted top score, else going pro
	    if ((this.context.getTopScore() > 0) && (!this.context.getGameSettings().isPosted())) {
		if (this.buttonPostScore.draw(this.batch)) {
		    this.context.go(this.buttonPostScore);
		}
	    } else {
		if (!this.context.getInterface().isSubscribedToPro()) {
		if (this.buttonGoPro.draw(this.batch)) {
		    this.context.go(this.buttonGoPro);

		}
		}
	    }
	}
	if (this.buttonExit.draw(this.batch)) {
	    this.context.go(this.buttonExit);

	}

	// A rank badge is shown only for a local scorer ranked 1 to 3.
	if ((this.context.getLocalScorer() != null) && (this.context.getLocalScorer().getRank() > 0 && this.context.getLocalScorer().getRank() < 4)) {

	    switch (this.context.getLocalScorer().getRank()) {

	    case 1:
		this.context.getGameAssets().nr1.draw(this.batch);
		break;
	    case 2:
		this.context.getGameAssets().nr2.draw(this.batch);
		break;
	    case 3:
		this.context.getGameAssets().nr3.draw(this.batch);
		break;
	    default:
		// nothing to do
		break;
	    }
	}

    }

    /**
     * Sets true if already played before.
     *
     * @param played  true if you have played
     */
    public void setPlayed(boolean played) {
        this.played = played;
    }

    /**
     * Checks if already played before.
     *
     * @return true if already played
     */
    public boolean isPlayed() {
        return this.played;
    }
    
    /* (non-Javadoc)
     * @see com.badlogic.gdx.Screen#resize(int, int)
     */
    @Override
    public void resize(int width, int height) {

    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.Screen#show()
     */
    @Override
    public void show() {

    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.Screen#hide()
     */
    @Override
    public void hide() {

    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.Screen#pause()
     */
    @Override
    public void pause() {

    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.Screen#resume()
     */
    @Override
    public void resume() {

    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.Screen#dispose()
     */
    @Override
    public void dispose() {

    }

}
