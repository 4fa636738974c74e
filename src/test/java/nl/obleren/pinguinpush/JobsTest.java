/*
 * Drives the game end to end, one test per job. Each test starts the app through GameTest, then
 * taps menu rows, presses keys, tilts, drags or changes world state on the GL thread. It then
 * checks game state, score, lives, saved preferences, sent intents and ad calls. Timed changes are
 * awaited with until, which fails once its limit runs out.
 */
package nl.obleren.pinguinpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import org.junit.Test;

import java.security.Permission;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Ads;

/** One test a job, each through the game as the phone drives it. */
public class JobsTest extends GameTest {

	/**
	 * The activity's private preferences, read to check what the settings menu saved.
	 */
	private SharedPreferences preferences() {
		return phone.activity.getPreferences(Context.MODE_PRIVATE);
	}

	/**
	 * Menu row 1 starts play; RUNNING must come within 2 s.
	 */
	private void startGame() {
		start();
		button(1);
		until("running", () -> game.getState() == PinguinPush.GameState.RUNNING, 2000);
	}

	/**
	 * Reads the activity's private ads field by reflection for the banner state and interstitial
	 * count.
	 */
	private Ads ads() {
		return (Ads) Phone.field(phone.activity, "ads");
	}

	@Test
	public void startShowsTheMenuWithWelcomeMusicAndTheNamePrompt() {
		start();
		assertEquals(PinguinPush.GameState.PAUSED, game.getState());
		assertEquals(1, world.getCurrentLevelNumber());
		assertEquals(3, world.getStartedWithEnemies());
		assertFalse(world.getIcecubes().isEmpty());
		assertEquals("Welcome", phone.subtitle());
		assertTrue(game.getGameAssets().getMusic().isPlaying());
		// The first start asks for a name, so the only dialog is the one titled Welcome.
		assertEquals(Arrays.asList("Welcome"), phone.dialogs);
	}

	@Test
	public void newGameLaysOutLevelOneAndRunsIt() {
		startGame();
		assertEquals(1, world.getCurrentLevelNumber());
		assertTrue(world.getCurrentLevel().isStarted());
		assertEquals(4, world.getPinguin().getRow());
		assertTrue(subtitles().contains("Get ready for level 1"));
	}

	@Test
	public void touchWalksPushesCrushesAndDragScrolls() {
		startGame();
		onGl(() -> {
			// Tilt is turned off so only the taps steer the penguin.
			game.getGameSettings().setAccellPrefer(false);
			return null;
		});
		phone.wait(1500);
		// The penguin starts on row 4, so this tap walks it along its row; the walk is over at
		// column 6 with no horizontal movement left.
		square(4, 6);
		until("walked", () -> world.getPinguin().getColumn() == 6 && world.getPinguin().getMoveX() == 0, 3000);
		square(3, 6);
		// The tap on the square above pushes the cube from 3,6 to 2,6, which scores 1.
		until("pushed", () -> world.isBlocked(2, 6) && !world.isBlocked(3, 6), 3000);
		assertEquals(1, world.getScore());

		int score = onGl(() -> {
			IceCube cube = world.getIcecubes().stream().filter(c -> c.getRow() == 2 && c.getColumn() == 6).findFirst().get();
			Enemy enemy = enemy(0);
			// An enemy set on the cube's square with a moving state is crushed by
			// checkCollisionToEnemies: the score goes from 1 to 101 and the enemy starts DYING.
			enemy.setPosition(2, 6);
			enemy.setState(MovementState.GOINGLEFT);
			world.checkCollisionToEnemies(cube);
			return world.getScore();
		});
		assertEquals(101, score);
		assertEquals(World.PinguinState.DYING, enemy(0).getEnemyState());

		float scroll = world.getCurrentScrollY();
		// Dragging from y 400 to y 150 must raise the vertical scroll by more than 100.
		phone.drag(400, 400, 400, 150);
		assertTrue(world.getCurrentScrollY() > scroll + 100);
	}

	@Test
	public void tiltSteersThePenguin() {
		startGame();
		phone.tilt(9, 5);
		until("went right", () -> world.getPinguin().getColumn() == 6, 3000);
	}

	@Test
	public void lastLifeLostEndsInGameOverThenTheMenu() {
		startGame();
		onGl(() -> {
			// With one life left, an enemy on the penguin's square ends the game at once; the game
			// must then return to the menu within 8 s.
			world.getPinguin().setLife(1);
			Enemy enemy = enemy(0);
			enemy.setPosition(world.getPinguin().getRow(), world.getPinguin().getColumn());
			enemy.setState(MovementState.GOINGTOP);
			world.checkCollisionToPinguin(enemy);
			return null;
		});
		assertEquals(PinguinPush.GameState.GAMEOVER, game.getState());
		assertTrue(subtitles().contains("Game over"));
		until("back to the menu", () -> game.getState() == PinguinPush.GameState.PAUSED, 8000);
	}

	@Test
	public void nineKillsCompleteTheLevelWithBonusAndLifeThenLevelTwo() {
		startGame();
		onGl(() -> {
			// Two lives, so the extra life for a finished level shows as 3.
			world.getPinguin().setLife(2);
			return null;
		});
		kill(9);
		assertEquals(PinguinPush.GameState.LEVELCOMPLETE, game.getState());
		assertEquals(500, world.getScore());
		assertEquals(3, world.getPinguin().getLifes());
		until("next level", () -> game.getState() == PinguinPush.GameState.RUNNING, 8000);
		assertEquals(2, world.getCurrentLevelNumber());
		assertEquals(220 * 1.015f * game.getScale(), world.getPinguinSpeed(), 0.01f);
		assertEquals(140 * 1.00015f * game.getScale(), world.getEnemySpeed(), 0.01f);
	}

	@Test
	public void backFromLevelCompleteStaysInTheMenu() {
		startGame();
		kill(9);
		// Seven seconds after Back during level complete, the game must still be in the menu on
		// level 1.
		phone.key(KeyEvent.KEYCODE_BACK);
		phone.wait(7000);
		assertEquals(PinguinPush.GameState.PAUSED, game.getState());
		assertEquals(1, world.getCurrentLevelNumber());
	}

	@Test
	public void backPausesResumeGoesOnMenuClearsAndBackgroundStopsMusic() {
		startGame();
		phone.key(KeyEvent.KEYCODE_BACK);
		assertEquals(PinguinPush.GameState.PAUSED, game.getState());
		button(1);
		until("resumed", () -> game.getState() == PinguinPush.GameState.RUNNING, 2000);
		assertTrue(world.getCurrentLevel().isStarted());
		// The Menu key clears the subtitles; pausing the phone stops the music and resuming brings
		// it back within 2 s.
		phone.key(KeyEvent.KEYCODE_MENU);
		assertTrue(subtitles().isEmpty());
		phone.pause();
		assertFalse(game.getGameAssets().getMusic().isPlaying());
		phone.resume();
		until("music again", () -> game.getGameAssets().getMusic().isPlaying(), 2000);
	}

	@Test
	public void settingsToggleAtOnceAndAreSaved() {
		start();
		// Row 2 opens settings, where rows 2 to 5 each turn one setting off; music stops at the
		// first tap and each setting is saved.
		button(2);
		assertEquals(PinguinPush.GameState.SETTINGS, game.getState());
		button(2);
		assertFalse(game.getGameAssets().getMusic().isPlaying());
		button(3);
		button(4);
		button(5);
		assertFalse(preferences().getBoolean("musicEnabled", true));
		assertFalse(preferences().getBoolean("soundEnabled", true));
		assertFalse(preferences().getBoolean("scrollByTouch", true));
		assertFalse(preferences().getBoolean("useAccel", true));
		assertFalse(game.getGameSettings().isAccellPrefer());
	}

	@Test
	public void helpOpensAndBackCloses() {
		start();
		button(3);
		assertEquals(PinguinPush.GameState.HELP, game.getState());
		button(7);
		assertEquals(PinguinPush.GameState.PAUSED, game.getState());
	}

	@Test
	public void shareOffersTheGameToOtherApps() {
		start();
		button(5);
		// Row 5 shares: the first intent sent is a chooser wrapping a plain text SEND.
		Intent chooser = phone.intents.get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("penguin game"));
	}

	@Test
	public void goProAsksBillingWhichAnswersUnpaid() {
		start();
		button(6);
		// Billing answers unpaid, so the pro flag stays false.
		assertFalse(game.getInterface().isSubscribedToPro());
	}

	@Test
	public void bannerInMenusNotInPlayInterstitialAtGameOverAndNoneForPro() throws Exception {
		startGame();
		// No banner while running, a banner once Back pauses, and one interstitial when the state
		// turns to GAMEOVER.
		assertFalse(ads().isBannerShown());
		phone.key(KeyEvent.KEYCODE_BACK);
		assertTrue(ads().isBannerShown());
		onGl(() -> {
			game.setState(PinguinPush.GameState.GAMEOVER);
			return null;
		});
		phone.wait(100);
		assertEquals(1, ads().getInterstitials());

		// paid only here, by the test: the billing stand-in itself always answers unpaid
		java.lang.reflect.Field paid = standin.Billing.class.getDeclaredField("paid");
		paid.setAccessible(true);
		paid.set(Phone.field(phone.activity, "billing"), true);
		// goPro now gets paid back and sets the pro flag, so the next GAMEOVER adds no
		// interstitial and the banner is hidden.
		game.getInterface().goPro();
		onGl(() -> {
			game.setState(PinguinPush.GameState.GAMEOVER);
			return null;
		});
		phone.wait(100);
		assertFalse(ads().isBannerShown());
		assertEquals(1, ads().getInterstitials());
	}

	@Test
	public void progressNameAndSettingsComeBackAtTheNextStart() throws InterruptedException {
		start();
		onGl(() -> {
			game.setScorerName("Dee", true);
			world.getLevelManager().setLevel(3, false);
			game.setTopScore(900);
			game.getGameSettings().setMusicEnabled(false);
			game.getGameSettings().setTop10("<halloffame><scorer id=\"x\" name=\"Eve\" score=\"5\" level=\"1\" stars=\"0\"/></halloffame>");
			game.getGameSettings().setPosted(true);
			return null;
		});
		// After a stop, a fresh start must read back the name, level, top score, settings, posted
		// flag and hall of fame; the top level follows the level set.
		phone.stop();
		start();
		assertEquals("Dee", game.getScorerName());
		assertEquals(3, world.getCurrentLevelNumber());
		assertEquals(900, game.getTopScore());
		assertEquals(3, game.getTopLevel());
		assertFalse(game.getGameSettings().isMusicEnabled());
		assertTrue(game.getGameSettings().isPosted());
		assertEquals("Eve", game.getScorersArray().get(0).getName());
	}

	@Test
	public void exitEndsTheApp() {
		start();
		AtomicInteger status = new AtomicInteger(-1);
		SecurityManager none = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int code) {
				status.set(code);
				throw new SecurityException("exit " + code);
			}

			@Override
			public void checkPermission(Permission permission) {
			}
		});
		try {
			button(7);
		} finally {
			// The earlier manager goes back in place even if the tap fails.
			System.setSecurityManager(none);
		}
		// Row 7 in the menu exits the app with status 0.
		assertEquals(0, status.get());
	}
}
