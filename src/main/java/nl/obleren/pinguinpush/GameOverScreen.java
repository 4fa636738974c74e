package nl.obleren.pinguinpush;

import com.badlogic.gdx.Screen;

/**
 * The Class GameOverScreen.
 * 
 * @category Menu
 */
class GameOverScreen implements Screen {

    
    /**
     * Starts true and is cleared only when one of this screen's buttons is pressed, so a caller
     * can tell whether the screen was left without any choice.
     */
    private boolean nothingHappened = true;
    
    private final PinguinPush context;

    
    private final SimpleButton buttonPostScore;
    
    private final SimpleButton buttonFinish;

    /**
     * Instantiates a new game over screen.
     *
     * @param context
     *            Reference to the current PinguinPush
     */
    public GameOverScreen(PinguinPush context) {

	this.context = context;

	this.buttonPostScore = new SimpleButton(context, SetupScreen.ButtonType.POSTSCORE, 6);
	this.buttonFinish = new SimpleButton(context, SetupScreen.ButtonType.BACK, 7);

    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.Screen#render(float)
     */
    @Override
    public void render(float delta) {

	// The background is drawn first so that the crystals and buttons drawn after it land on top.
	this.context.getGameAssets().backGround.draw(this.context.getBatch(), 0.66f);

	if (this.context.isCrystalsAllowed()) {
	   this.context.renderCrystals(delta);
	}

	// The post-score button is hidden once the score is marked as posted, so only the finish
	// button remains.
	if (!this.context.getGameSettings().isPosted()) {
	    if (this.buttonPostScore.draw(this.context.getBatch())) {
		// The flag is cleared before go() so it already reads false while the next screen is being
		// set up.
		this.nothingHappened = false;
		this.context.go(this.buttonPostScore);
	    }
	}

	if (this.buttonFinish.draw(this.context.getBatch())) {
	    this.nothingHappened = false;
	    this.context.go(this.buttonFinish);
	}

    }

    /**
     * Checks if nothing happened.
     *
     * @return true, if successful
     */
    public boolean nothingHappened() {

	// Reads true until a button is pressed or setNothingHappened changes it.
	return this.nothingHappened;
    }

    /**
     * Sets the nothing happened.
     *
     * @param nothingHappened
     *            to true if something happened
     */
    public void setNothingHappened(boolean nothingHappened) {
	this.nothingHappened = nothingHappened;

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
