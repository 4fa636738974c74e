package nl.obleren.pinguinpush;

import com.badlogic.gdx.Screen;

/**
 * Shown between two levels: dims the world and plays the crystals; the timed state change in
 * PinguinPush moves on to the next level, so it has no buttons.
 */
class LevelCompleteScreen implements Screen {

	private final PinguinPush context;

	public LevelCompleteScreen(PinguinPush context) {
		this.context = context;
	}

	@Override
	public void render(float delta) {
		context.getGameAssets().backGround.draw(context.getBatch(), 0.66f);
		if (context.isCrystalsAllowed()) {
			context.renderCrystals(delta);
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
}
