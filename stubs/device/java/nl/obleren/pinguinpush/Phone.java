/*
 * Stand-in for the phone. It runs MainActivity under Robolectric on an 800 x 480 landscape screen
 * with an accelerometer and a device id, plays the GL thread's part with the GL stand-ins, and
 * hands touches, keys and tilt to the app the way a device does: motion and key events to the
 * libGDX view, sensor events through the sensor manager. Run as a JUnit class (README) it reads
 * commands from standard input and prints what the screen holds; the tests drive it directly.
 */
package nl.obleren.pinguinpush;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Phone {

	static final String DEVICE_ID = "phone-0001";
	static final int WIDTH = 800, HEIGHT = 480;

	ActivityController<MainActivity> controller;
	MainActivity activity;
	final List<Intent> intents = new ArrayList<Intent>();
	final List<String> dialogs = new ArrayList<String>();
	private AndroidGraphics graphics;
	private Sensor accelerometer;
	private volatile boolean running = true;
	private Thread glThread;
	private AlertDialog lastDialog;
	private long downTime;

	/** Turns the phone on and starts the app, as the launcher does. */
	static Phone start() {
		Phone phone = new Phone();
		Context app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(86400000, 0));
		phone.controller = Robolectric.buildActivity(MainActivity.class).create();
		phone.activity = phone.controller.get();
		phone.accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(phone.sensors()).addSensor(phone.accelerometer);
		phone.controller.start().resume().visible().windowFocusChanged(true);
		phone.graphics = (AndroidGraphics) phone.activity.getGraphics();
		phone.tilt(0, 5);
		phone.glThread = new Thread(phone::glThread, "GLThread");
		phone.glThread.start();
		return phone;
	}

	/** Android's GL thread: surface created and sized, then a frame about 60 times a second. */
	private void glThread() {
		javax.microedition.khronos.opengles.GL10 gl10 = StandInGL.gl10();
		graphics.onSurfaceCreated(gl10, null);
		graphics.setGL20(StandInGL.gl20());
		graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
		while (running) {
			graphics.onDrawFrame(gl10);
			sleep(16);
		}
	}

	/** Real time: Robolectric's SystemClock only moves when the main looper is idled. */
	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	void stop() throws InterruptedException {
		running = false;
		glThread.join();
	}

	private SensorManager sensors() {
		return (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
	}

	/** Lets real time pass, running what the app posted to its main thread meanwhile. */
	void wait(int millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			watch();
		} while (System.currentTimeMillis() < end);
	}

	/** Waits, at most the given time, until the game shows. */
	PinguinPush game(int millis) {
		for (int waited = 0; game() == null && waited < millis; waited += 50) {
			wait(50);
		}
		wait(200);
		return game();
	}

	PinguinPush game() {
		return (PinguinPush) field(activity, "game");
	}

	private void watch() {
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
			intents.add(intent);
			System.out.println("intent: " + describe(intent));
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
			lastDialog = dialog;
			dialogs.add(String.valueOf(shadowOf(dialog).getTitle()));
			System.out.println("dialog: " + shadowOf(dialog).getTitle());
		}
	}

	static String describe(Intent intent) {
		String text = intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "");
		Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		if (target != null) {
			text += " [" + target.getAction() + " " + target.getType() + " text=\""
				+ target.getStringExtra(Intent.EXTRA_TEXT) + "\"]";
		}
		return text;
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		graphics.getView().dispatchTouchEvent(event);
		event.recycle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		wait(60);
		touch(MotionEvent.ACTION_UP, x, y);
		wait(100);
	}

	void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		wait(40);
		for (int step = 1; step <= 10; step++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 10, y1 + (y2 - y1) * step / 10);
			wait(30);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		wait(100);
	}

	/**
	 * X and Y as the game reads them when held in landscape; in the usual playing position they
	 * are 0 and 5. The sensor reports them in the axes of the phone's natural position, which
	 * libGDX takes to be portrait here.
	 */
	void tilt(float x, float y) {
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
			.setValues(new float[] {y, x, 0}).setTimestamp(System.nanoTime()).build());
	}

	void key(int keyCode) {
		graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		wait(100);
	}

	/** Types into the open dialog's field and presses OK. */
	void type(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		editText(dialog.getWindow().getDecorView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		wait(200);
	}

	private static EditText editText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = editText(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	void pause() {
		controller.pause().stop();
		wait(100);
	}

	void resume() {
		controller.restart().resume().windowFocusChanged(true);
		wait(100);
	}

	static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	String subtitle() {
		try {
			ArrayList<?> subtitles = (ArrayList<?>) field(game(), "subtitles");
			return subtitles.isEmpty() ? "" : String.valueOf(subtitles.get(0));
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** One line of what the screen holds, read from the game's own state. */
	String screen() {
		PinguinPush game = game();
		if (game == null) {
			return "screen: loading";
		}
		World world = game.getWorld();
		int enemies = 0;
		for (Enemy enemy : new ArrayList<Enemy>((ArrayList<Enemy>) field(world, "enemies"))) {
			enemies += enemy.isActive() ? 1 : 0;
		}
		String line = "screen: state=" + game.getState() + " level=" + world.getCurrentLevelNumber()
			+ " score=" + world.getScore() + " lives=" + world.getPinguin().getLifes()
			+ " pinguin=" + world.getPinguin().getRow() + "," + world.getPinguin().getColumn()
			+ " enemies=" + enemies + " scroll=" + Math.round(world.getCurrentScrollX()) + "," + Math.round(world.getCurrentScrollY())
			+ " best=" + game.getTopScore() + "/" + game.getTopLevel()
			+ " name=" + game.getScorerName() + " subtitle=\"" + subtitle() + "\""
			+ " music=" + (game.getGameAssets().getMusic().isPlaying() ? "playing" : "stopped");
		if (game.getState() == PinguinPush.GameState.PAUSED) {
			line += " banner=\"" + field(game, "topScorerString") + "\"";
			Scorer local = game.getLocalScorer();
			if (local != null && local.getRank() > 0 && local.getRank() < 4) {
				line += " badge=" + local.getRank();
			}
		}
		if (game.getState() == PinguinPush.GameState.SETTINGS) {
			GameSettings settings = game.getGameSettings();
			line += " settings=\"music " + onOff(settings.isMusicEnabled()) + ", sound " + onOff(settings.isSoundEnabled())
				+ ", scroll by drag " + onOff(settings.isScrollByTouch()) + ", move by tilt " + onOff(settings.isAccellPrefer()) + "\"";
		}
		if (game.getState() == PinguinPush.GameState.HALLOFFAME) {
			ArrayList<Scorer> scorers = new ArrayList<Scorer>(game.getScorersArray());
			for (int row = 1; row <= 10; row++) {
				if (row <= scorers.size()) {
					Scorer scorer = scorers.get(row - 1);
					line += "\n  " + row + ". " + scorer.getName() + " " + scorer.getScore()
						+ (scorer.isLocalPlayer() ? "  <- you, in yellow" : "");
				} else {
					line += "\n  " + row + ". " + (row == scorers.size() + 1 && game.notPostedandNoLocal()
						? game.res(R.string.postscoreto) : "-") + " 0";
				}
			}
		}
		return line;
	}

	private static String onOff(boolean on) {
		return on ? "on" : "off";
	}

	/** The command loop of the README's start command; "#" starts a comment. */
	@Test
	public void run() throws Exception {
		final File prefs = new File(System.getProperty("phone.data", "phone-data"), "shared_prefs");
		final File appPrefs = RuntimeEnvironment.getApplication().getSharedPreferencesPath("MainActivity").getParentFile();
		if (Boolean.getBoolean("phone.fresh")) {
			copy(null, prefs);
		}
		copy(prefs, appPrefs);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> copy(appPrefs, prefs)));
		Phone phone = start();
		phone.game(20000);
		System.out.println(phone.screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
			line = line.replaceAll("#.*", "").trim();
			String[] word = line.split("\\s+");
			try {
				switch (word[0]) {
				case "wait": phone.wait(Integer.parseInt(word[1])); break;
				case "tap": phone.tap(Float.parseFloat(word[1]), Float.parseFloat(word[2])); break;
				case "drag": phone.drag(Float.parseFloat(word[1]), Float.parseFloat(word[2]),
					Float.parseFloat(word[3]), Float.parseFloat(word[4])); break;
				case "tilt": phone.tilt(Float.parseFloat(word[1]), Float.parseFloat(word[2])); phone.wait(100); break;
				case "key": phone.key(word[1].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU); break;
				case "type": phone.type(line.substring(4).trim()); break;
				case "pause": phone.pause(); break;
				case "resume": phone.resume(); break;
				case "screen": case "": break;
				default: System.out.println("unknown command: " + line); continue;
				}
			} catch (RuntimeException e) {
				System.out.println("cannot do '" + line + "': " + e);
			}
			copy(appPrefs, prefs);
			System.out.println(phone.screen());
		}
		copy(appPrefs, prefs);
		phone.stop();
	}

	/** Makes the folder hold the same files as from, or none when from is null or missing. */
	private static void copy(File from, File to) {
		try {
			to.mkdirs();
			for (File old : to.listFiles()) {
				old.delete();
			}
			for (File file : from != null && from.exists() ? from.listFiles() : new File[0]) {
				Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			System.out.println("phone: cannot keep the stored data: " + e);
		}
	}
}
