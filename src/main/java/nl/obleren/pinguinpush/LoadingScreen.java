/*
 * Shows a static loading image on the libGDX render thread while the game screen is built, then
 * hands drawing over to that screen. The first render draws the image and calls
 * setLoadingScreenStarted, which posts construction of PinguinPush to the render thread, sharing
 * this camera and batch. Later notifyRendered swaps myScreen to that instance, stops drawing the
 * image and, 300 ms later, asks the main activity to start its helper. Every frame's drawing
 * happens inside one batch begin/end pair.
 */
package nl.obleren.pinguinpush;

import android.os.Looper;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

class LoadingScreen extends Game implements ApplicationListener {
    private SpriteBatch batch;
    private Sprite sprite;
    /**
     * launched hides the loading image; rendered makes notifyRendered act only once;
     * loadingScreenStarted gates both rendering myScreen and the one-time construction of
     * PinguinPush.
     */
    private boolean loadingScreenStarted = false, rendered = false, launched = false;
    private Screen myScreen;
    private PinguinPush pinguinPush;
    private final GameInterface context;
    protected OrthographicCamera camera;

    public LoadingScreen(GameInterface context) {
        this.context = context;
    }

    @Override
    public void render() {
        final float delta = Gdx.graphics.getDeltaTime();
        try {
            Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
            camera.update();
            batch.begin();
            // The loading image stays on screen until notifyRendered sets launched.
            if (!launched) {
                sprite.draw(batch);
            }
            if (loadingScreenStarted) {
                myScreen.render(delta);
            }
            batch.flush();
            batch.end();

        } catch (Exception e) {
            // The batch is flushed and ended here too, so a failure mid-frame does not leave it
            // still drawing when the next frame calls begin.
            batch.flush();
            batch.end();
        }

        // Only the first call flips the flag from false to true, so PinguinPush is requested
        // exactly once, after the loading image has been drawn.
        this.setLoadingScreenStarted(true);

    }

    @Override
    public void create() {
        Looper.getMainLooper();
        // Gives the GL thread its own Looper so Android Handlers can be created on it;
        // Looper.prepare throws if called twice on one thread.
        Looper.prepare();
        Gdx.graphics.getGL20().glClearColor(0, 0, 0, 1);
        camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        batch = new SpriteBatch();
        batch.setProjectionMatrix(camera.combined);
        // The camera starts centred on the origin, so with a 256-pixel-wide image x becomes -128,
        // centring it horizontally with its bottom edge at the screen's vertical middle.
        camera.translate(-0.5f, 0.5f);
        sprite = new Sprite(new Texture(Gdx.files.internal("data/loading.png")));                                                     //Loading Screen
        sprite.setPosition(0 - (sprite.getWidth() / 2), 0);
    }

    @Override
    public void dispose() {
        sprite.getTexture().dispose();
        batch.dispose();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void resume() {
    }

    public void setLoadingScreenStarted(boolean loadingScreenStarted) {
        if (!this.loadingScreenStarted && loadingScreenStarted)
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    pinguinPush = new PinguinPush(context, camera, batch);
                }
            });
        this.loadingScreenStarted = loadingScreenStarted;
    }

    public void setMyScreen(Screen myScreen) {
        this.myScreen = myScreen;
    }

    public void notifyRendered() {
        if (!rendered) {
            setMyScreen(pinguinPush);
            launched = true;
            rendered = true;
            context.getMainActivity().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.getMainActivity().startHelper();
                }
            }, 300);
        }
    }
}
