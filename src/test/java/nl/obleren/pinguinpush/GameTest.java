package nl.obleren.pinguinpush;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.ScoreServer;

/** Starts the game on the phone stand-in and gives the tests its input and state. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	Phone phone;
	PinguinPush game;
	World world;
	ScoreServer server;

	/** Without the server stand-in the game's requests go to a closed port here, and fail at once. */
	void start() {
		if (System.getProperty("http.proxyHost") == null) {
			try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
				System.setProperty("http.proxyHost", "127.0.0.1");
				System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		phone = Phone.start();
		game = phone.game(20000);
		world = game.getWorld();
	}

	@After
	public void stopAll() throws InterruptedException {
		if (phone != null) {
			phone.stop();
		}
		if (server != null) {
			server.stop();
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The score server stand-in on a free port, reached through the proxy setting. */
	void server() throws IOException {
		server = new ScoreServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** Runs the work on the GL thread between two frames and hands back its result. */
	<T> T onGl(Callable<T> work) {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		Gdx.app.postRunnable(() -> {
			try {
				result.set(work.call());
			} catch (Throwable e) {
				failure.set(e);
			}
			done.countDown();
		});
		while (done.getCount() > 0) {
			phone.wait(10);
		}
		if (failure.get() != null) {
			throw new AssertionError(failure.get());
		}
		return result.get();
	}

	void until(String what, BooleanSupplier condition, int millis) {
		for (int waited = 0; !condition.getAsBoolean() && waited < millis; waited += 50) {
			phone.wait(50);
		}
		assertTrue(what, condition.getAsBoolean());
	}

	/** Reports count enemy deaths on the GL thread, as a dying enemy does. */
	void kill(int count) {
		onGl(() -> {
			for (int kill = 0; kill < count; kill++) {
				world.addDeadEnemy();
			}
			return null;
		});
	}

	/** Taps menu button row r (from 1). */
	void button(int row) {
		phone.tap(90, 6.4f + (row - 0.5f) * 58.4f);
		phone.wait(150);
	}

	/** Taps the middle of a square, once the view has stopped scrolling. */
	void square(int row, int col) {
		for (int waited = 0; waited < 5000; waited += 50) {
			float x = world.getCurrentScrollX(), y = world.getCurrentScrollY();
			phone.wait(50);
			if (x == world.getCurrentScrollX() && y == world.getCurrentScrollY()) {
				break;
			}
		}
		float block = game.getBlockSize();
		phone.tap(game.getMargin() + (col + 0.5f) * block - world.getCurrentScrollX(),
			game.getMargin() + (row + 0.5f) * block - world.getCurrentScrollY());
	}

	/**
	 * Lays out a level of the given rows on top (digits as in LevelManager), empty below, as the
	 * current level, and lets one frame add its squares.
	 */
	void layout(String... rows) {
		char[] cells = new char[12 * 22];
		Arrays.fill(cells, '0');
		for (int row = 0; row < rows.length; row++) {
			rows[row].getChars(0, 12, cells, row * 12);
		}
		onGl(() -> {
			LevelItem level = new LevelItem(world, new String(cells), 1);
			world.setCurrentLevel(level);
			level.initiate();
			return null;
		});
		phone.wait(100);
	}

	java.util.List<String> subtitles() {
		return onGl(() -> new java.util.ArrayList<String>((java.util.ArrayList<String>) Phone.field(game, "subtitles")));
	}

	Enemy enemy(int index) {
		return ((java.util.ArrayList<Enemy>) Phone.field(world, "enemies")).get(index);
	}

	int enemies() {
		return ((java.util.ArrayList<?>) Phone.field(world, "enemies")).size();
	}
}
