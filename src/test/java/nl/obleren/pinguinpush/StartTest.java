package nl.obleren.pinguinpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Phone phone;

	@After
	public void stopPhone() throws InterruptedException {
		if (phone != null) {
			phone.stop();
		}
	}

	@Test
	public void launcherBuildsTheGamePausedOnLevelOne() {
		phone = Phone.start();
		PinguinPush game = phone.game(20000);
		assertNotNull(game);
		assertEquals(PinguinPush.GameState.PAUSED, game.getState());
		assertEquals(1, game.getWorld().getCurrentLevelNumber());
		assertFalse(game.getWorld().getIcecubes().isEmpty());
		assertEquals(3, game.getWorld().getStartedWithEnemies());
	}
}
