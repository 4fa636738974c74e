package nl.obleren.pinguinpush;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The Class HelpScreen.
 * 
 * @category Menu
 */
class HelpScreen implements Screen {

    /** The Reference to the PinguinPush. */
    private final PinguinPush context;

    /** The batch. */
    private final SpriteBatch batch;

    /** The button finish. */
    private final SimpleButton buttonFinish;

    /** The sprite. */
    private final Sprite sprite;

    /**
     * Instantiates a new help screen.
     *
     * @param context
     *            Reference to the current PinguinPush
     */
    public HelpScreen(PinguinPush context) {
	this.context = context;
	// The shared batch is cached once; the screen assumes the context keeps the same batch for its
	// lifetime.
	this.batch = context.getBatch();
	this.buttonFinish = new SimpleButton(context, SetupScreen.ButtonType.BACK, 7);

	// The help sprite is a shared asset; setBounds here resizes it to fill the whole screen, from
	// world x 0, for every user of that sprite.
	this.sprite = this.context.getGameAssets().help;
	this.sprite.setBounds(this.context.getWorld().calcX(0), this.context.getWorld().calcY(0,
		this.context.getScreenHeight()), this.context.getScreenWidth(), this.context.getScreenHeight());

    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.Screen#render(float)
     */
    @Override
    public void render(float delta) {

	// Background is drawn at 0.66, then the help image and the back button on top of it.
	this.context.getGameAssets().backGround.draw(this.batch, 0.66f);

	this.sprite.draw(this.batch);

	if (this.buttonFinish.draw(this.batch)) {
	    this.context.go(this.buttonFinish);

	}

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
