/*
 * Runs the game's top-level state machine as a libGDX Screen and InputProcessor: it owns the
 * World, the overlay screens, and queues of subtitles and sounds, and setState switches among
 * them. The constructor measures a landscape screen, builds assets and the World, probes
 * controllers and the accelerometer, and loads settings. It then fills the hall of fame from the
 * saved copy and from a download. Each render frame reads tilt, draws the World plus the overlay
 * for the current state, shows the front subtitle, and finally plays the sounds queued during that
 * frame. Buttons route through go, which maps each button type to a state change or a setting
 * toggle; setState then queues sounds, sets the ad view and schedules timed follow-up transitions.
 */
package nl.obleren.pinguinpush;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.InputDevice;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.XmlReader;

import java.util.ArrayList;
import java.util.Date;

/**
 * The constructor registers this object as the input processor, so touch and key events land here
 * and touches are forwarded to World through setTouchStatus. It also registers as an input device
 * listener, but those callbacks have empty bodies.
 */
class PinguinPush implements InputProcessor, Screen, InputManagerCompat.InputDeviceListener {

	/**
	 * The state picks which overlay render draws over the World, and only RUNNING lets the World
	 * advance.
	 */
	enum GameState {
		RUNNING,
		GAMEOVER,
		HELP,
		PAUSED,
		SETTINGS,
		HALLOFFAME,
		LEVELCOMPLETE
	}

	/**
	 * Within this class setState sets only PINGUIN, while playing, and UPDOWN, on menus and game
	 * over.
	 */
	enum ScrollState {
		PINGUIN,
		UPDOWN,
		MATCH
	}

	/**
	 * Kind of the last touch event, copied into World on every change.
	 */
	enum TouchStatus {
		DOWN,
		UP,
		DRAGGED,
		NONE
	}

	private InputManagerCompat mInputManager;
	/**
	 * Filled once in the constructor from the devices known at that moment.
	 */
	private final ArrayList<InputDevice> inputDevices = new ArrayList<InputDevice>();
	private boolean controllerAvailable = false;
	private boolean accelerometerAvailable = false;
	private PPControllerListener controllerListener;
	private Input.Orientation orientation;
	/**
	 * Tilt values refreshed each frame by getAccelCoordinates, with axes swapped in portrait, and
	 * zeroed outside RUNNING or while the pinguin is dying or dead.
	 */
	private float accelX = 0;
	private float accelY = 0;
	/**
	 * Assigned directly rather than through setState, so the PAUSED side effects (ad view, tick
	 * sound) do not run at startup.
	 */
	protected GameState state = GameState.PAUSED;
	private GameState oldState;
	private int touchX = 0, touchY = 0;
	private HomeScreen homeScreen;
	private LevelCompleteScreen levelCompleteScreen;
	private GameOverScreen screenGameOver;
	private HelpScreen screenHelp;
	private SetupScreen screenSetup;
	private ArrayList<String> subtitles = new ArrayList<String>();
	private ArrayList<Sound> sounds = new ArrayList<Sound>();
	/**
	 * Wall-clock milliseconds at which the front subtitle expires; with subtitleDuration at 2000
	 * each queued line gets about two seconds.
	 */
	private long subtitleEndTime = 0;
	private long subtitleDuration = 2000;
	protected OrthographicCamera camera;
	private SpriteBatch batch;
	private boolean initialized = false;
	private GameAssets assets;
	/**
	 * Always stored in landscape form: setScreenWidthHeight swaps them so width is at least
	 * height.
	 */
	private int screenWidth = 0,
	screenHeight = 0;
	private float scale = 0,
	blockSize = 0,
	margin = 0;
	private World world;
	private TouchStatus touchStatus = TouchStatus.NONE;
	private ScrollState scrollState = ScrollState.UPDOWN;
	private boolean crystalsAllowed = true;
	/**
	 * Degrees per second added to the crystal rotation in renderCrystals.
	 */
	public float crystalSpeed = 300;
	private float crystalRotation = 0;
	private float marginSide = 0;
	/**
	 * Progress of the crystal animation from 0 to 1; passing 1 ends it.
	 */
	private float crystalScale = 0;
	/**
	 * Only ever raised by setTopLevel, never lowered.
	 */
	private int topLevel = 0;
	private HallofFame hallofFame;
	private ArrayList<Scorer> topScorers = new ArrayList<Scorer>();
	private Scorer localScorer;
	private int topscore = 0;
	private String scorerName = "", topScorerString = "";
	/**
	 * topScorerX is the moving left edge of the scrolling score ticker, in centre-origin
	 * coordinates.
	 */
	private float topScorerWidth = 0,
	topScorerX = 0,
	scrollTargetX,
	scrollTargetY,
	subtitleX,
	subtitleY;
	private GlyphLayout glyphLayout;
	private final GameInterface mInterface;
	private GameSettings gameSettings;
	/**
	 * Multiplies the block size, so a larger value shows fewer blocks across the screen.
	 */
	private float zoomFactor = 1.5f;

	/**
	 * Order matters: screen sizes must exist before calcX and the assets, and world.init must run
	 * before the scroll target and subtitle position are read from the World.
	 */
	public PinguinPush(GameInterface gameInterface, OrthographicCamera camera, SpriteBatch batch) {
		mInterface = gameInterface;
		this.camera = camera;
		this.batch = batch;
		// Catching back and menu keys keeps them from reaching the system, so keyDown can pause
		// the game or clear subtitles instead.
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);
		Gdx.input.setOnscreenKeyboardVisible(false);
		Gdx.input.setInputProcessor(this);
		// With width 1920, calcX(1920) = 1920 - 960 = 960, so the ticker starts at the right edge
		// of the centred coordinate space.
		setScreenWidthHeight();
		topScorerX = calcX(getScreenWidth());
		assets = new GameAssets(this);
		assets.init();
		world = new World(this);
		hallofFame = new HallofFame(this);
		glyphLayout = new GlyphLayout();
		try {
			// Controller detection is best effort: any exception leaves controllerAvailable false
			// or the device list partly filled, and construction continues.
			mInputManager = InputManagerCompat.Factory.getInputManager(gameInterface.getContext());
			mInputManager.registerInputDeviceListener(this, null);
			controllerAvailable = mInputManager.getInputDeviceIds().length > 0;
			if (controllerAvailable) {
				for (int id : mInputManager.getInputDeviceIds()) {
					inputDevices.add(mInputManager.getInputDevice(id));
					mInputManager.getInputDevice(id).getName();
				}
			}
		} catch (Exception e) {
		}
		try {
			accelerometerAvailable = Gdx.input.isPeripheralAvailable(Input.Peripheral.Accelerometer);
		} catch (Exception e) {
		}
		// The native orientation decides how getAccelCoordinates maps accelerometer axes.
		orientation = Gdx.input.getNativeOrientation();
		world.init();

		// The view starts scrolled to the World's maximum Y.
		scrollTargetY = world.getScrollMaximumY();

		subtitleX = world.calcX(0);
		subtitleY = world.calcY(getScreenHeight() * 0.5f - getGameAssets().getFont().getCapHeight(),
			getGameAssets().getFont().getCapHeight() / 2);

		gameSettings = new GameSettings(this);
		gameSettings.load(0);
		try {
			// If the package lookup fails, the trace is printed and the app version stays unset.
			PackageInfo pInfo = gameInterface.getPackageManager().getPackageInfo(gameInterface.getPackageName(), 0);
			gameSettings.setAppVersion(pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		gameSettings.setAndroid_id(Settings.Secure.getString(gameInterface.getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID));
		gameSettings.setDevicename(gameInterface.getDeviceName());
		homeScreen = new HomeScreen(this);
		levelCompleteScreen = new LevelCompleteScreen(this);
		screenGameOver = new GameOverScreen(this);
		screenHelp = new HelpScreen(this);
		// Receives the current value of the scorerName field.
		screenSetup = new SetupScreen(this, scorerName);

		try { // try to load the top100 from the settings
			// The cached copy lets the ticker show scores even when the download below fails.
			loadFromString(getGameSettings().getTop10());
		} catch (Exception e) {
		}

		try { // download the top100 if possible
			// Only a 200 response with a non-empty body replaces the cached list, so a failed or
			// empty download keeps what was loaded from settings.
			if (hallofFame.load() == 200 && !hallofFame.getLastContent().equals("")) {
				getGameSettings().setTop10(hallofFame.getLastContent());
				getGameSettings().save();
				loadFromString(hallofFame.getLastContent());
			}
		} catch (Exception e) {
		}

		if (scorerName.equals("")) {
			gameInterface.askScorerName(true, false);
		}
		gameInterface.notifyRendered(this);
	}

	/**
	 * Scrolls the ticker left at 120 pixels per second times scale; at scale 1 and delta 0.016
	 * that is about 1.9 pixels per frame. Once the text's right end passes the left screen edge
	 * (-width/2) it restarts at the right edge (width/2). The text is drawn margin*3 below y.
	 */
	protected void drawTopScorersTop5(float delta, float y) {

		topScorerX -= scale * 120 * delta;
		if (topScorerX + topScorerWidth < -getScreenWidth() / 2f)
			topScorerX = getScreenWidth() / 2f;

		getGameAssets().getFont().setColor(Color.WHITE);
		getGameAssets().getFont().draw(batch, topScorerString, topScorerX, y - margin * 3, topScorerWidth, Align.left, false);

	}

	private SetupScreen getScreenSetup() {
		return screenSetup;
	}

	/**
	 * Runs on the first render, not in the constructor, so initialized is still false while
	 * settings load, and setScore and setTopLevel skip saving and posting during that time.
	 */
	private void doInitialize() {
		initialized = true;
		addSubtitle(res(R.string.welcome));
		if (getGameSettings().isMusicEnabled()) {
			if (!getGameAssets().getMusic().isPlaying()) {
				getGameAssets().getMusic().play();
			}
		}
	}

	protected String res(int id) {
		return this.mInterface.res(id);
	}

	/**
	 * Records the previous state, then applies side effects for the new one. Sounds are only
	 * queued here and play at the end of the next render pass.
	 */
	public void setState(GameState state) {
		setOldState(this.state);
		this.state = state;
		switch (state) {
		case PAUSED:
			mInterface.setAdView(true);
			play(getGameAssets().tick);
			screenSetup.getButtonScorerName().setName(getTopScoreName());
			setScrollState(ScrollState.UPDOWN);
			break;
		case GAMEOVER:
			mInterface.showInterstitial();
			mInterface.setAdView(true);
			screenGameOver.setNothingHappened(true);
			play(getGameAssets().jingle);
			setCrystalsAllowed(true);
			setScrollState(ScrollState.UPDOWN);
			// Marking the level not started makes the next entry into RUNNING reload it through
			// setLevel.
			world.getCurrentLevel().setStarted(false);
			homeScreen.setPlayed(true);
			// When this is a new high score, setScore posts it, and postScore ends in
			// goHallofFame, which switches state to HALLOFFAME. The timer below then sees a state
			// other than GAMEOVER and does nothing, so a new high score leaves the player on the
			// hall of fame screen.
			setScore(world.getScore());
			addSubtitle(res(R.string.gameover));
			addSubtitle(res(R.string.level) + " " + world.getCurrentLevelNumber() + " " + res(R.string.notcomplete));
			addSubtitle(res(R.string.tryagain));
			world.getTimer().scheduleTask(new Timer.Task() {
					@Override
					public void run() {
						// nothingHappened was set to true just above; the return to PAUSED after 6
						// seconds happens only if the game over screen still reports it.
						if (getState() == GameState.GAMEOVER && screenGameOver.nothingHappened()) {
							setState(GameState.PAUSED);
						}
					}
				}, 6);
			break;
		case HELP:
			mInterface.setAdView(false);
			play(getGameAssets().tick);
			break;
		case HALLOFFAME:
			mInterface.setAdView(false);
			break;

		case RUNNING:
			mInterface.setAdView(false);
			// A level still marked started, as after a pause and RESUME, continues where it was
			// instead of reloading.
			if (!world.getCurrentLevel().isStarted()) {
				world.getLevelManager().setLevel(world.getCurrentLevelNumber(), false);
			}
			addSubtitle(res(R.string.getreadyforlevel) + " " + world.getCurrentLevelNumber());
			addSubtitle(res(R.string.speedis) + " " + Math.round(world.speed * 100) + "%");
			addSubtitle(res(R.string.goodluck));
			world.getCurrentLevel().setStarted(true);
			world.setCurrentScrollSpeed(5);
			setScrollState(ScrollState.PINGUIN);
			play(getGameAssets().jingle);
			break;
		case SETTINGS:
			mInterface.setAdView(true);
			break;
		case LEVELCOMPLETE:
			mInterface.setAdView(true);
			play(getGameAssets().uplevel);
			// Re-enabling crystals makes renderCrystals replay its animation once RUNNING begins.
			setCrystalsAllowed(true);
			world.getCurrentLevel().setStarted(false);
			addSubtitle(res(R.string.level) + " " + world.getCurrentLevelNumber() + " " + res(R.string.complete) + "!");
			addSubtitle(res(R.string.congratulations) + "!");
			// Two timed steps, each only while the level-complete screen still shows: at 3
			// seconds the next level is loaded, and at 6 seconds RUNNING starts. Because RUNNING
			// sees the level as not started, it calls setLevel again with the same number.
			world.getTimer().scheduleTask(new Timer.Task() {
					@Override
					public void run() {
						if (getState() == GameState.LEVELCOMPLETE) {
							setScrollState(ScrollState.PINGUIN);
							world.getLevelManager().setLevel(world.getCurrentLevelNumber() + 1, false);
						}
					}
				}, 3);
			world.getTimer().scheduleTask(new Timer.Task() {
					@Override
					public void run() {
						if (getState() == GameState.LEVELCOMPLETE) {
							setState(GameState.RUNNING);
							play(getGameAssets().jingle);
						}
					}
				}, 6);
			break;
		}
	}

	/**
	 * Dispatches a pressed button. EXIT ends the process at once, so dispose is not reached
	 * through this path. START and RESTART do the same work: reset the score, load level 1 and
	 * reset speeds before entering RUNNING.
	 */
	public void go(SimpleButton button) {
		switch (button.getButtonType()) {
		case EXIT:
			System.exit(0);
			break;
		case BACK:
			setState(GameState.PAUSED);
			break;
		case START:
			play(getGameAssets().jingle);
			world.setScore(0);
			world.getLevelManager().setLevel(1, false);
			world.resetSpeeds();
			setState(GameState.RUNNING);
			setCrystalsAllowed(true);
			break;
		case NAME:
			mInterface.askScorerName(false, false);
			break;
		case POSTSCORE:
			// Without a name, the player is asked for one instead of posting.
			if (scorerName.equals("")) {
				mInterface.askScorerName(false, true);
			} else {
				postScore();
			}
			break;
		case RESUME:
			setState(GameState.RUNNING);
			break;
		case RESTART:
			play(getGameAssets().jingle);
			world.setScore(0);
			world.getLevelManager().setLevel(1, false);
			world.resetSpeeds();
			setState(GameState.RUNNING);
			setCrystalsAllowed(true);
			break;
		case GOPRO:
			mInterface.goPro();
			break;
		case SETTINGS:
			setState(GameState.SETTINGS);
			break;
		case SOUND:
			// Each toggle flips the stored setting and then mirrors the new value into the button
			// that was pressed.
			getGameSettings().setSoundEnabled(!getGameSettings().isSoundEnabled());
			button.setSetting(getGameSettings().isSoundEnabled());
			break;
		case MUSIC:
			getGameSettings().setMusicEnabled(!getGameSettings().isMusicEnabled());
			button.setSetting(getGameSettings().isMusicEnabled());
			break;
		case TOUCHSCROLL:
			getGameSettings().setScrollByTouch(!getGameSettings().isScrollByTouch());
			button.setSetting(getGameSettings().isScrollByTouch());
			break;
		case ACCELEROMETER:
			getGameSettings().setAccellPrefer(!getGameSettings().isAccellPrefer());
			button.setSetting(getGameSettings().isAccellPrefer());
			break;
		case BACKGROUND:
			getGameSettings().setBackgroundDark(!getGameSettings().isBackgroundDark());
			button.setSetting(getGameSettings().isBackgroundDark());
			break;
		case HELP:
			setState(GameState.HELP);
			break;
		case TOP100:
			// The external list and interstitial open only when goHallofFame reports a successful
			// download.
			if (goHallofFame()) {
				mInterface.top100(world.getScore());
				mInterface.showInterstitial();
			}
			break;
		case SHARE:
			mInterface.share();
			break;
		}
	}

	/**
	 * Loads the hall of fame and parses any non-empty content, even after a non-200 response, then
	 * always switches to HALLOFFAME. It returns true for a 200 result, adding hint subtitles when
	 * the list is empty. For example, a 404 queues the failure subtitle and returns false. The
	 * final else branch cannot be reached because the earlier branches cover every result.
	 */
	private boolean goHallofFame() {
		int result = hallofFame.load();
		if (!hallofFame.getLastContent().equals("")) {
			loadFromString(hallofFame.getLastContent());
		}
		setState(GameState.HALLOFFAME);

		if (result == 200 && topScorers.size() == 0) {
			addSubtitle(res(R.string.topp100empty));
			addSubtitle(res(R.string.posttolist));
			return true;
		} else if (result != 200) {
			addSubtitle(res(R.string.top100fail));
			return false;
		} else if (result == 200) {
			return true;
		} else
			return false;
	}

	/**
	 * Sends name, top level, top score and device id; the response code is read straight after
	 * construction, and the posted flag records the outcome. Whether or not a name was set, it
	 * then refreshes the hall of fame, which switches to HALLOFFAME, and shows an interstitial.
	 */
	protected void postScore() {
		if (!scorerName.equals("")) {
			PostScore ps = new PostScore(scorerName,
				topLevel,
				topscore,
				getGameSettings().getAndroid_id());
			if (ps.getResponseCode() == 200) {
				getGameSettings().setPosted(true);
				addSubtitle(res(R.string.highscoreposted));
			} else {
				getGameSettings().setPosted(false);
				addSubtitle(res(R.string.highscorenotposted));
			}
		} else {
			mInterface.askScorerName(false, true);
		}
		goHallofFame();
		mInterface.showInterstitial();

	}

	/**
	 * Called once at the end of each render, so every sound queued during the frame plays
	 * together; a sound that fails to play is skipped, and the queue is always emptied.
	 */
	private void playSounds() {
		if (sounds.size() > 0) {
			for (Sound s : sounds) {
				try {
					s.play();
				} catch (Exception e) {
				}
			}
			sounds.clear();
		}
	}

	/**
	 * Drops the sound when sound is disabled or it is already queued, so several requests in one
	 * frame play it only once.
	 */
	public void play(Sound s) {
		if ((getGameSettings().isSoundEnabled()) && (!sounds.contains(s))) {
			sounds.add(s);
		}
	}

	/**
	 * Text already waiting in the queue is ignored. The timer starts only when the queue was
	 * empty; otherwise the new line waits its turn. Three lines added together show for about 2, 4
	 * and 6 seconds after they are added.
	 */
	protected void addSubtitle(String subtitle) {
		if (!subtitles.contains(subtitle)) {
			if (subtitles.size() == 0) {
				subtitleEndTime = new Date().getTime() + subtitleDuration;
			}
			subtitles.add(subtitle);
		}
	}

	/**
	 * Requires a non-empty queue, which render checks. The front line is drawn every frame until
	 * its end time passes, and then it is dropped and the next line's two seconds begin.
	 */
	private void drawSubtitles(float delta) {
		drawSubtitle(subtitles.get(0));
		long currentTime = new Date().getTime();
		if (currentTime > subtitleEndTime) {
			nextSubtitle(currentTime);
		}

	}

	private void drawSubtitle(String subtitle) {
		getGameAssets().getFont().setColor(Color.WHITE);
		getGameAssets().getFont().draw(batch, "" + subtitle, subtitleX, subtitleY, getScreenWidth(), Align.center, false);
	}

	private void nextSubtitle(long currentTime) {
		subtitleEndTime = currentTime + subtitleDuration;
		subtitles.remove(0);
	}

	private void renderGame(float delta, boolean run) {
		world.setActive(run);
		world.render(delta);
	}

	/**
	 * In landscape the axes are used as given; in portrait X and Y are swapped, because the game
	 * always lays itself out in landscape.
	 */
	private void getAccelCoordinates() {
		if ((state == GameState.RUNNING)
			&& !(world.isPinguinDying() || world.isPinguinDead())) {

			if (orientation == Input.Orientation.Landscape) {
				this.accelX = Gdx.input.getAccelerometerX();
				this.accelY = Gdx.input.getAccelerometerY();

			}
			if (orientation == Input.Orientation.Portrait) {
				this.accelY = Gdx.input.getAccelerometerX();
				this.accelX = Gdx.input.getAccelerometerY();
			}
		} else {
			accelY = 0;
			accelX = 0;
		}
	}

	/**
	 * Reads the same accelerometer axes with the same orientation mapping and zeroing rule as
	 * getAccelCoordinates.
	 */
	private void getDpadCoordinates() {
		if ((state == GameState.RUNNING)
			&& !(world.isPinguinDying() || world.isPinguinDead())) {

			if (orientation == Input.Orientation.Landscape) {
				this.accelX = Gdx.input.getAccelerometerX();
				this.accelY = Gdx.input.getAccelerometerY();

			}
			if (orientation == Input.Orientation.Portrait) {
				this.accelY = Gdx.input.getAccelerometerX();
				this.accelX = Gdx.input.getAccelerometerY();
			}
		} else {
			accelY = 0;
			accelX = 0;
		}
	}

	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Input.Keys.BACK) {
			pressedBack();
		}
		if (keycode == Input.Keys.MENU) {
			pressedMenu();
		}
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	/**
	 * Empties the subtitle queue; addSubtitle restarts the timer when the next line arrives.
	 */
	private void pressedMenu() {
		subtitles.clear();
		subtitleEndTime = 0;
	}

	/**
	 * setState(PAUSED) also asks for the tick sound, but play's duplicate check means it sounds
	 * only once.
	 */
	private void pressedBack() {
		play(getGameAssets().tick);
		setState(GameState.PAUSED);
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		touchX = x;
		touchY = y;
		setTouchStatus(TouchStatus.DOWN);
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		touchX = x;
		touchY = y;
		setTouchStatus(TouchStatus.UP);
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		touchX = x;
		touchY = y;
		setTouchStatus(TouchStatus.DRAGGED);
		return false;
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	public World getWorld() {
		return world;
	}

	public GameAssets getGameAssets() {
		return assets;
	}

	public GameSettings getGameSettings() {
		return gameSettings;
	}

	public int getTouchX() {
		return touchX;
	}

	public void setTouchX(int touchX) {
		this.touchX = touchX;
	}

	public int getTouchY() {
		return touchY;
	}

	public void setTouchY(int touchY) {
		this.touchY = touchY;
	}

	@Override
	public void show() {
	}

	@Override
	public void pause() {
		// Stops the music only when it is enabled and playing, and ignores any failure.
		try {
			if (getGameSettings().isMusicEnabled()) {
				if (getGameAssets().getMusic().isPlaying()) {
					getGameAssets().getMusic().stop();
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void resume() {
		// Restarting the subtitle timer gives the front line a full two seconds after the app
		// returns, instead of letting time spent away expire it.
		try {
			subtitleEndTime = new Date().getTime() + subtitleDuration;
			if (getGameSettings().isMusicEnabled()) {
				if (!getGameAssets().getMusic().isPlaying()) {
					getGameAssets().getMusic().play();
				}
			}
			getGameAssets().getManager().update();
		} catch (Exception e) {
		}
	}

	@Override
	public void hide() {
	}

	/**
	 * Unregisters the device listener first, then disposes the batch passed into the constructor
	 * along with each asset, so the caller must not dispose or reuse that batch afterwards.
	 */
	@Override
	public void dispose() {
		mInputManager.unregisterInputDeviceListener(this);

		batch.dispose();
		getGameAssets().atlas.dispose();
		getGameAssets().mapatlas.dispose();
		getGameAssets().santaAtlas.dispose();
		getGameAssets().santaAtlas2.dispose();
		getGameAssets().shapeRenderer.dispose();
		getGameAssets().fbo.dispose();
		getGameAssets().getFont().dispose();
		getGameAssets().getSmallerFont().dispose();
		getGameAssets().tick.dispose();
		getGameAssets().jingle.dispose();
		getGameAssets().points.dispose();
		getGameAssets().point.dispose();
		getGameAssets().uplevel.dispose();
		getGameAssets().breakingIce.dispose();
		getGameAssets().enemyDieSound.dispose();
		getGameAssets().getMusic().dispose();
		getGameAssets().getManager().dispose();
	}

	public SpriteBatch getBatch() {
		return batch;
	}

	/**
	 * A 1080x1920 portrait screen becomes 1920x1080. The margin is 1080/150 = 7.2, the block size
	 * is ((1920 - 14.4) / 12) * 1.5 = 238.2, and the scale is 1080/800 = 1.35.
	 */
	private void setScreenWidthHeight() {
		screenWidth = Gdx.graphics.getWidth();
		screenHeight = Gdx.graphics.getHeight();
		if (screenWidth < screenHeight) {
			int w = screenWidth;
			screenWidth = screenHeight;
			screenHeight = w;
		}

		setMargin((screenHeight / 150f));
		setBlockSize(((screenWidth- (getMargin() * 2)) / 12f) * zoomFactor);

		setScale(screenHeight / 800f);

	}

	protected void setMarginSide(float marginSide) {
		this.marginSide = marginSide;
	}

	public float getMarginSide() {
		return marginSide;
	}

	private void setBlockSize(float blockSize) {
		this.blockSize = blockSize;

	}

	private void setMargin(float margin) {
		this.margin = margin;

	}

	public float getScale() {
		return scale;
	}

	public float getMargin() {
		return margin;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	private void setScale(float scale) {
		this.scale = scale;
	}

	public float getBlockSize() {
		return blockSize;
	}

	public boolean isAccelerometerAvailable() {
		return accelerometerAvailable;
	}

	public float getAccelX() {
		return accelX;
	}

	public float getAccelY() {
		return accelY;
	}

	/**
	 * Any state other than RUNNING draws the World inactive under its overlay. Subtitles are drawn
	 * only while the activity window has a focused view. playSounds sits outside the inner try, so
	 * queued sounds still play after a drawing failure.
	 */
	@Override
	public void render(float delta) {
		try {
			if (!initialized)
				doInitialize();
			if (accelerometerAvailable)
				getAccelCoordinates();
			try {

				switch (state) {
				case HALLOFFAME:
					renderGame(delta, false);
					hallofFame.render(delta);
					break;

				case SETTINGS:
					renderGame(delta, false);
					getScreenSetup().render(delta);
					break;
				case PAUSED:
					renderGame(delta, false);
					homeScreen.render(delta);
					break;
				case HELP:
					renderGame(delta, false);
					screenHelp.render(delta);
					break;
				case GAMEOVER:
					renderGame(delta, false);
					screenGameOver.render(delta);

					break;
				case RUNNING:
					renderGame(delta, true);
					// Crystals play once for each time they are enabled; renderCrystals turns them
					// off when its animation ends.
					if (isCrystalsAllowed())
						renderCrystals(delta);
					break;
				case LEVELCOMPLETE:
					renderGame(delta, false);
					levelCompleteScreen.render(delta);
					break;
				}

				if (mInterface.getMainActivity().getWindow().getCurrentFocus() != null) {
					if (subtitles.size() > 0) {
						drawSubtitles(delta);
					}
				}
			} catch (Exception e) {
			}
			playSounds();
		} catch (Exception e) {
		}
	}

	public void setTouchStatus(TouchStatus touchStatus) {
		this.touchStatus = touchStatus;
		world.setTouchStatus(touchStatus);
	}

	public TouchStatus getTouchStatus() {
		return touchStatus;
	}

	public float getScrollTargetY() {
		return scrollTargetY;
	}

	public void setScrollTargetY(float scrollTargetY) {
		this.scrollTargetY = scrollTargetY;
	}

	public ScrollState getScrollState() {
		return scrollState;
	}

	public GameState getState() {
		return state;
	}

	public boolean isCrystalsAllowed() {
		return crystalsAllowed;
	}

	public void setCrystalsAllowed(boolean b) {
		crystalsAllowed = b;
	}

	@Override
	public void resize(int x, int y) {

	}

	/**
	 * Converts a top-down y into centre-origin, y-up coordinates for an item of the given height.
	 * With height 1080, y 100 and item height 20: 1080 - 20 - (100 + 540) = 420.
	 */
	public float calcY(float y, float height) {
		return (getScreenHeight()) - height - (y + getScreenHeight() / 2);
	}

	/**
	 * Shifts x to a centre origin: with width 1920, x 0 becomes -960.
	 */
	public float calcX(float x) {
		return x - (getScreenWidth() / 2);
	}

	/**
	 * RESUME and BACK share one label, and any type not listed gets an empty string.
	 */
	public String getButtonText(SetupScreen.ButtonType t) {
		switch (t) {
		case NAME: return res(R.string.yournameis);
		case POSTSCORE: return res(R.string.postscore);
		case SOUND: return res(R.string.sound);
		case MUSIC: return res(R.string.music);
		case RESTART: return res(R.string.restart);
		case START: return res(R.string.start);
		case HELP: return res(R.string.help);
		case BACK: return res(R.string.returnto);
		case TOP100: return res(R.string.top100);
		case SHARE: return res(R.string.shareme);
		case EXIT: return res(R.string.exit);
		case TOUCHSCROLL: return res(R.string.scrollbydrag);
		case BACKGROUND: return res(R.string.background);
		case ACCELEROMETER: return res(R.string.movebytilt);
		case GOPRO: return res(R.string.gopro);
		case SETTINGS: return res(R.string.settings);
		case RESUME: return res(R.string.returnto);
		default:
			return "";
		}

	}

	public void setOldState(GameState oldState) {
		this.oldState = oldState;
	}

	public GameInterface getInterface() {
		return mInterface;
	}

	public int getTopLevel() {
		return topLevel;
	}

	/**
	 * Only raises the stored level, and saves only after the first render has run doInitialize.
	 */
	public void setTopLevel(int toplevel) {
		if (topLevel < toplevel) {
			topLevel = toplevel;
			if (initialized) {
				getGameSettings().save();
			}
		}
	}

	/**
	 * Checks that the content parses before applying it. A null argument becomes the text "null",
	 * which fails to parse, so the method returns false. Constructing ExamineHallOfFame with the
	 * parsed root applies the content; the instance itself is discarded. After that the ticker
	 * text is rebuilt.
	 */
	public boolean loadFromString(String content) {
		try {
			if (xmlParsable("" + content)) {
				new ExamineHallOfFame(this, new XmlReader().parse(content));
				setTopScorersTop5();
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Builds the ticker text: the player's own high score when above zero, a post prompt when
	 * nothing was posted and no local player is listed, then at most five entries. The counter
	 * stops at 6, so the sixth scorer is never added. The ticker is then re-measured and moved
	 * back to the right edge.
	 */
	private void setTopScorersTop5() {
		String topscores = "";
		if (topscore > 0) {
			topscores += res(R.string.yourhighscoreis) + " " + topscore
				+ " " + res(R.string.andyouvereachedlevel) + " " + topLevel;
			if (topScorers.size() > 0) {
				if (notPostedandNoLocal())
					topscores += "  *  " + res(R.string.posttolist);
				topscores += "  *  ";
			}
		}
		if (topScorers.size() > 0) {
			topscores += res(R.string.highscorestop5) + "  *  ";
			int c = 0;
			for (Scorer scorer : topScorers) {
				c++;
				if (c == 6)
					break;
				topscores += c + ". " + scorer.getName() + ": " + scorer.getScore() + " (Level " + scorer.getLevel() + ")   ";
			}
		}
		topScorerString = topscores.trim();
		glyphLayout.setText(getGameAssets().getFont(), topScorerString);
		topScorerWidth = glyphLayout.width;
		topScorerX = calcX(getScreenWidth());

	}

	private boolean xmlParsable(String content) {
		try {
			new XmlReader().parse(content);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public ArrayList<Scorer> getScorersArray() {
		return topScorers;
	}

	public void setScorersArray(ArrayList<Scorer> topScorers) {
		this.topScorers = topScorers;
	}

	/**
	 * Keeps only a higher score. Once initialized, it saves and posts right away, which also
	 * switches the state to HALLOFFAME through postScore.
	 */
	public void setScore(int score) {
		if (score > topscore) {
			topscore = score;
			if (initialized) {
				getGameSettings().save();
				postScore();
			}
		}
	}

	public int getTopScore() {
		return topscore;
	}

	public String getScorerName() {
		return scorerName;
	}

	/**
	 * With setButton false only the field changes; true also updates the setup button, ignoring
	 * any failure, and saves the settings.
	 */
	public void setScorerName(String scorerName, boolean setButton) {
		this.scorerName = scorerName;
		if (setButton) {
			try {
				screenSetup.getButtonScorerName().setName(scorerName);
			} catch (Exception e) {
			}
			getGameSettings().save();
		}
	}

	/**
	 * The rotation grows by crystalSpeed * delta, 300 * 0.016 = 4.8 degrees per frame, and wraps
	 * past 360. The scale grows by 0.75 per second, so the animation lasts about 1.33 seconds
	 * before resetting and disabling itself. Three layers use different easing curves and
	 * rotations: full, half and reversed.
	 */
	protected void renderCrystals(float delta) {
		crystalRotation += (crystalSpeed * delta);

		if (crystalRotation > 360)
			crystalRotation -= 360;
		crystalScale += delta * .75f;

		if (crystalScale > 1) {
			crystalRotation = 0;
			crystalScale = 0;
			setCrystalsAllowed(false);
			return;
		}

		float scalekris1 = Interpolation.swingIn.apply(crystalScale) * 1.5f;
		float scalekris2 = Interpolation.pow2InInverse.apply(crystalScale * 1.1f) * 1.5f;
		float scalekris3 = Interpolation.fade.apply(crystalScale * 1.2f) * 1.5f;

		getGameAssets().snowCrystals.setScale(scalekris1);
		getGameAssets().snowCrystals.setRotation(crystalRotation);
		getGameAssets().snowCrystals.draw(batch, crystalScale);

		getGameAssets().snowCrystals.setScale(scalekris2);
		getGameAssets().snowCrystals.setRotation(crystalRotation / 2);
		getGameAssets().snowCrystals.draw(batch, 0 - crystalScale);

		getGameAssets().snowCrystals.setScale(scalekris3);
		getGameAssets().snowCrystals.setRotation(0 - crystalRotation);
		getGameAssets().snowCrystals.draw(batch, 0 - crystalScale);

	}

	/**
	 * Unlike setScore, sets the value with no comparison, save or post.
	 */
	public void setTopScore(int score) {
		this.topscore = score;
	}

	@Override
	public void onInputDeviceAdded(int id) {
	}

	@Override
	public void onInputDeviceChanged(int id) {
	}

	@Override
	public void onInputDeviceRemoved(int id) {
	}

	/**
	 * True when the settings say no score was posted and no scorer in the list is the local
	 * player.
	 */
	public boolean notPostedandNoLocal() {
		return (!getGameSettings().isPosted() && containsNoLocal());
	}

	private boolean containsNoLocal() {
		for (Scorer scorer : topScorers) {
			if (scorer.isLocalPlayer())
				return false;
		}
		return true;
	}

	/**
	 * Returns the same field as getScorerName.
	 */
	public String getTopScoreName() {
		return scorerName;
	}

	public void setLocalPlayer(Scorer scorer) {
		localScorer = scorer;
	}

	public Scorer getLocalScorer() {
		return localScorer;
	}

	public void setScrollState(ScrollState scrollState) {
		this.scrollState = scrollState;

	}

	public void setScrollTargetX(float scrollTargetX) {
		this.scrollTargetX = scrollTargetX;

	}

	public float getScrollTargetX() {
		return scrollTargetX;
	}

}
