/*
 * Tests the game rules that the higher-level tests rely on: level layout and wrap-around, cube
 * pushing, sliding and melting, which squares are open to whom, special-cube rows, frame timing,
 * enemy supply, penguin death and respawn, stored settings, subtitles and billing. Each test calls
 * start() first. Most then change world or game state through onGl and check the result directly,
 * or wait for it with until. Board layouts come from the layout helper, one string per row.
 */
package nl.obleren.pinguinpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;

/** The rules the jobs rest on. */
public class RulesTest extends GameTest {

	@Test
	public void levelStringLaysOutTheBoardAndLevelsWrapWithExtraEnemies() {
		start();
		assertEquals(4, world.getSpecialCubes().size());
		assertTrue(world.isBlocked(3, 5));
		assertNotNull(world.getEmptyCell(4, 6));
		assertNull(world.getEmptyCell(4, 7));
		assertEquals(12, enemy(1).getRow());
		assertEquals(6, enemy(1).getColumn());

		onGl(() -> {
			// Level 11 reuses the first stored layout and level 23 the third. The until checks
			// below expect one and then two enemies more than the layout starts with.
			world.getLevelManager().setLevel(11, false);
			return null;
		});
		assertEquals(11, world.getCurrentLevelNumber());
		assertSame(world.getLevelManager().getLevels().get(0), world.getCurrentLevel());
		until("one extra enemy", () -> enemies() == 4, 5000);
		onGl(() -> {
			world.getLevelManager().setLevel(23, false);
			return null;
		});
		assertSame(world.getLevelManager().getLevels().get(2), world.getCurrentLevel());
		until("two extra enemies", () -> enemies() == world.getStartedWithEnemies() + 2, 5000);
	}

	@Test
	public void pushedCubeSlidesUntilBlockedAndABlockedCubeMelts() {
		start();
		layout("410011000000");
		onGl(() -> {
			game.getGameSettings().setAccellPrefer(false);
			game.setState(PinguinPush.GameState.RUNNING);
			return null;
		});
		phone.wait(1500);
		// Touching the cube beside the penguin pushes it. It slides until it stops at column 3
		// next to the next cube, and its old square becomes an EMPTY cell.
		square(0, 1);
		until("slid to the next cube", () -> world.isBlocked(0, 3) && !world.isBlocked(0, 1), 3000);
		assertEquals(MovementState.EMPTY, world.getEmptyCell(0, 1).getState());
		assertEquals(MovementState.WAITING, world.getIcecubes().get(0).getState());

		square(0, 2);
		until("walked", () -> world.getPinguin().getColumn() == 2 && world.getPinguin().getMoveX() == 0, 3000);
		phone.wait(300);
		// The cube at column 3 is now held by its neighbour, so pushing it melts it to GONE
		// instead of moving it. Its square becomes free and the other cube stays WAITING.
		square(0, 3);
		until("melted", () -> world.getIcecubes().get(0).getState() == MovementState.GONE, 3000);
		until("square freed", () -> world.getEmptyCell(0, 3) != null, 1000);
		assertEquals(MovementState.WAITING, world.getIcecubes().get(1).getState());
		assertEquals(2, world.getScore());
	}

	@Test
	public void withTiltOffAMenuTapOverAWaitingCubeGoesToTheButton() {
		start();
		onGl(() -> {
			game.getGameSettings().setAccellPrefer(false);
			return null;
		});
		// The paused world reads every tap at x 0; START's tap is at y 35.6.
		until("a waiting cube's square under START at x 0", () -> onGl(() -> {
			java.util.List<IceCube> cubes = new java.util.ArrayList<IceCube>(world.getIcecubes());
			cubes.addAll(world.getSpecialCubes());
			for (IceCube cube : cubes) {
				float x = cube.getPixX() - world.getCurrentScrollX(), y = cube.getPixY() - world.getCurrentScrollY();
				// The cube's square must span x from below -20 to above 20 and y from below 15 to
				// above 55. A tap at x 0, y 35.6 then falls inside the cube as well as on START.
				if (cube.getState() == MovementState.WAITING && x < -20 && x + game.getBlockSize() > 20
						&& y < 15 && y + game.getBlockSize() > 55) {
					return true;
				}
			}
			return false;
		}), 60000);
		// With tilt off, the tap must still reach the START button and not the cube under it.
		button(1);
		until("running", () -> game.getState() == PinguinPush.GameState.RUNNING, 2000);
	}

	@Test
	public void squaresOpenAndCloseForPenguinCubesAndEnemies() {
		start();
		layout("400000000000", "030000000000", "000010000000");
		onGl(() -> {
			EmptyCell cell = world.getEmptyCell(0, 2);
			cell.setState(MovementState.OCCUPIED);
			assertFalse(world.isEmptyCell(0, 2, false, null));
			// Passing true also accepts a square marked OCCUPIED; false does not.
			assertTrue(world.isEmptyCell(0, 2, true, null));
			assertTrue(world.isEmptyCell(0, 0, true, null));
			assertFalse(world.isEmptyCell(0, 1, false, null) && world.getEmptyCell(0, 1) == null);

			IceCube cube = new IceCube(world, null, null);
			cube.setPosition(0, 11);
			cube.setState(MovementState.GOINGRIGHT, false);
			// Column 11 is the last of the twelve in a layout row, so a cube there cannot go
			// further right.
			assertFalse(world.canGoOn(cube));
			cube.setPosition(1, 10);
			assertTrue(world.canGoOn(cube));
			cube.setPosition(1, 2);
			cube.setState(MovementState.GOINGTOP, false);
			// Going up from row 1 would enter row 0 column 2, which was just marked OCCUPIED.
			assertFalse(world.canGoOn(cube));
			Enemy down = new Enemy(world);
			down.setPosition(1, 4);
			down.setState(MovementState.GOINGBOTTOM);
			assertFalse(world.canGoOn(down));

			Enemy standing = enemy(0);
			Enemy other = new Enemy(world);
			cell.addEnemyTarget(standing);
			assertFalse(world.isEmptyCell(0, 2, true, other));
			// A square targeted by an enemy is open only to that enemy.
			assertTrue(world.isEmptyCell(0, 2, true, standing));
			world.moveEmptyCell(0, 2, 0, 3);
			assertTrue(world.isEmptyCell(0, 3, true, other));
			// After the move, column 3 is open to any enemy and column 2 is no longer an empty
			// cell.
			assertFalse(world.isEmptyCell(0, 2, true, null));
			return null;
		});
	}

	@Test
	public void fourSpecialCubesInARowCompleteTheLevelThreeDoNot() {
		start();
		layout("222000000000", "400000000000");
		onGl(() -> {
			world.checkSpecialCubesConnect(world.getSpecialCubes().get(0));
			// Three special cubes in a row leave the game PAUSED. The second layout adds the
			// fourth, and that completes the level.
			world.checkSpecialCubes();
			return null;
		});
		assertEquals(PinguinPush.GameState.PAUSED, game.getState());
		layout("222200000000", "400000000000");
		onGl(() -> {
			world.checkSpecialCubes();
			return null;
		});
		assertEquals(PinguinPush.GameState.LEVELCOMPLETE, game.getState());
		assertEquals(750, world.getScore());
		assertTrue(subtitles().contains("Four special cubes in a row"));
	}

	@Test
	public void shortFramesStillAdvanceTheWalkAndFinishEnemyTurns() {
		start();
		onGl(() -> {
			game.getBatch().begin();
			Pinguin pinguin = world.getPinguin();
			pinguin.setState(MovementState.GOINGRIGHT);
			Object frame = Phone.field(pinguin, "movingFrameNr");
			// A 5 ms frame, shorter than the phone's 16 ms loop, must still advance the walk by at
			// least one frame.
			pinguin.render(game.getBatch(), 0.005f, 0, 0);
			assertNotEquals(frame, Phone.field(pinguin, "movingFrameNr"));
			Enemy enemy = enemy(0);
			for (MovementState turn : new MovementState[] {MovementState.GOINGRIGHT, MovementState.GOINGTOP}) {
				// Setting GOINGLEFT first makes each state a change of direction. Ten 5 ms frames
				// must then be enough to end the turn animation.
				enemy.setState(MovementState.GOINGLEFT);
				enemy.setState(turn);
				enemy.setTurningFrameNr(0);
				for (int frames = 0; frames < 10; frames++) {
					enemy.render(game.getBatch(), 0.005f, 0, 0, false);
				}
				assertEquals(false, Phone.field(enemy, "doTurnAnimation"));
			}
			game.getBatch().end();
			return null;
		});
	}

	@Test
	public void withoutControllerSupportThereAreNoControllers() {
		start();
		assertFalse(onGl(() -> new PPControllerListener().hasControllers()));
	}

	@Test
	public void killsBringReplacementsUntilNineAreUsed() {
		start();
		kill(6);
		// After six kills, nine enemies are counted. After two more the count is still nine and
		// the game is PAUSED.
		assertEquals(9, enemies());
		kill(2);
		assertEquals(9, enemies());
		assertEquals(PinguinPush.GameState.PAUSED, game.getState());
	}

	@Test
	public void movingEnemyKillsWaitingDoesNotAndThePenguinComesBackAwayFromEnemies() {
		start();
		button(1);
		until("running", () -> game.getState() == PinguinPush.GameState.RUNNING, 2000);
		onGl(() -> {
			Enemy touching = enemy(0);
			touching.setPosition(world.getPinguin().getRow(), world.getPinguin().getColumn());
			touching.setState(MovementState.WAITING);
			// A WAITING enemy on the penguin's square does not kill it. The same enemy once
			// GOINGLEFT does, leaving two lives.
			world.checkCollisionToPinguin(touching);
			assertEquals(World.PinguinState.ALIVE, world.getPinguin().getPinguinState());
			touching.setState(MovementState.GOINGLEFT);
			world.checkCollisionToPinguin(touching);
			return null;
		});
		assertEquals(World.PinguinState.DYING, world.getPinguin().getPinguinState());
		assertEquals(2, world.getPinguin().getLifes());
		until("back", () -> world.getPinguin().getPinguinState() == World.PinguinState.ALIVE, 6000);
		for (int index = 0; index < enemies(); index++) {
			Enemy other = enemy(index);
			int far = Math.max(Math.abs(world.getPinguin().getRow() - other.getRow()),
				Math.abs(world.getPinguin().getColumn() - other.getColumn()));
			// Distance is the larger of the row and column gaps. Every active enemy must be at
			// least 8 squares away when the penguin comes back.
			assertTrue(!other.isActive() || far >= 8);
		}
		assertEquals(PinguinPush.GameState.RUNNING, game.getState());
	}

	@Test
	public void settingsKeepTheLevelAndDragScrollUnderTheKeysLoadReads() {
		start();
		onGl(() -> {
			world.getLevelManager().setLevel(4, false);
			game.getGameSettings().setScrollByTouch(false);
			world.getLevelManager().setLevel(1, false);
			GameSettings loaded = new GameSettings(game);
			// A fresh GameSettings reads scrollByTouch as false, so the change was stored. The
			// later setLevel(1, false) leaves level 4 both in the world and in the stored
			// worldLevel.
			loaded.load(0);
			assertFalse(loaded.isScrollByTouch());
			return null;
		});
		assertEquals(4, world.getCurrentLevelNumber());
		assertEquals(4, phone.activity.getPreferences(Context.MODE_PRIVATE).getInt("worldLevel", 0));
	}

	@Test
	public void subtitlesQueueOnceEach() {
		start();
		onGl(() -> {
			game.addSubtitle("one");
			game.addSubtitle("two");
			// Adding "one" again while it is still queued adds nothing, so it stays once and "two"
			// stays last.
			game.addSubtitle("one");
			return null;
		});
		assertEquals(1, subtitles().stream().filter("one"::equals).count());
		assertEquals("two", subtitles().get(subtitles().size() - 1));
	}

	@Test
	public void billingAnswersUnpaidSoAStoredProFlagDoesNotHold() {
		start();
		onGl(() -> {
			game.getInterface().setSubscribedToPro(true);
			game.getGameSettings().save();
			return null;
		});
		// Starting the billing helper clears the pro flag that was just saved as true.
		phone.activity.startHelper();
		assertFalse(game.getInterface().isSubscribedToPro());
	}
}
