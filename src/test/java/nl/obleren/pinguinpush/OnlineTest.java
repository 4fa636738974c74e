/*
 * Tests the score-server side of the game: PostScore and ChangeNameOnline send scores and names,
 * HallofFame downloads the list, and the game parses that XML into ranked Scorer objects. Most
 * tests call server() before start(), so scores posted beforehand are already on the list the game
 * loads at start-up. failedDownloadSaysSoAndOpensNoPage starts no server, so its download has to
 * fail. serverList reads back what the server holds, and tests check it by substring.
 */
package nl.obleren.pinguinpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import java.util.ArrayList;

/** The jobs and rules that talk to the score server, through its stand-in. */
public class OnlineTest extends GameTest {

	/**
	 * Three scorers in rank order. The middle one carries Phone.DEVICE_ID, so parsing marks it as
	 * the local player. One test compares this text exactly, so its characters matter.
	 */
	private static final String LIST = "<halloffame>"
		+ "<scorer id=\"a\" name=\"Zoe\" score=\"5000\" level=\"6\" stars=\"0\"/>"
		+ "<scorer id=\"" + Phone.DEVICE_ID + "\" name=\"Ann\" score=\"1200\" level=\"3\" stars=\"0\"/>"
		+ "<scorer id=\"b\" name=\"Bob\" score=\"100\" level=\"1\" stars=\"0\"/>"
		+ "</halloffame>";

	/**
	 * Loads the list the way a new HallofFame does and returns the raw text it received, so tests
	 * see the server's stored entries directly.
	 */
	private String serverList() {
		return onGl(() -> {
			HallofFame hallofFame = new HallofFame(game);
			hallofFame.load();
			return hallofFame.getLastContent();
		});
	}

	@Test
	public void hallOfFameShowsTheListBannerBadgeAndOpensTheTop100Page() throws Exception {
		server();
		// Posted before start() so the banner built at start-up already holds both. Zoe's 5000
		// ranks first and this device's 1200 second, which is the rank checked below.
		new PostScore("Zoe", 6, 5000, "a");
		new PostScore("Ann", 3, 1200, Phone.DEVICE_ID);
		start();
		String banner = (String) Phone.field(game, "topScorerString");
		assertTrue(banner, banner.contains("Top five  *  1. Zoe: 5000 (Level 6)   2. Ann: 1200 (Level 3)"));
		assertEquals(2, game.getLocalScorer().getRank());

		button(4);
		assertEquals(PinguinPush.GameState.HALLOFFAME, game.getState());
		ArrayList<Scorer> scorers = game.getScorersArray();
		assertEquals(2, scorers.size());
		assertTrue(scorers.get(1).isLocalPlayer());
		assertFalse(scorers.get(0).isLocalPlayer());
		// The first intent recorded after button 4 is the browser view of the top 100 page.
		Intent page = phone.intents.get(0);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.gamehost.example/pinguinback/top100.php?score=0", page.getDataString());
	}

	@Test
	public void nameFromThePromptIsSavedShownAndRenamedOnline() throws Exception {
		server();
		new PostScore("Old", 1, 10, Phone.DEVICE_ID);
		start();
		// Answers the name prompt shown at start. The assertions below show the surrounding spaces
		// are trimmed before the name is stored, shown and sent.
		phone.type("  Ann ");
		until("name set", () -> "Ann".equals(game.getScorerName()), 2000);
		assertEquals("Ann", phone.activity.getPreferences(0).getString("scorerName", ""));
		SimpleButton nameButton = ((SetupScreen) Phone.field(game, "screenSetup")).getButtonScorerName();
		assertEquals("Name: Ann", Phone.field(nameButton, "text"));
		assertTrue(subtitles().contains("Name updated"));
		// The server's entry for this device keeps its score of 10 and now carries the new name.
		assertTrue(serverList().contains("name=\"Ann\" score=\"10\""));
	}

	@Test
	public void hallOfFameReadsAListThatArrivesInParts() throws Exception {
		start();
		// Port 0 lets the system pick a free port. That port goes into http.proxyPort, so the
		// download is expected to reach this socket instead of the server.
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
			new Thread(() -> {
				try (java.net.Socket client = socket.accept()) {
					java.io.BufferedReader request = new java.io.BufferedReader(new java.io.InputStreamReader(client.getInputStream()));
					// Reads request headers up to the blank line that ends them before replying.
					while (!request.readLine().isEmpty()) {
					}
					java.io.OutputStream reply = client.getOutputStream();
					// HTTP/1.0 with no length, so the body ends when the socket closes. The first
					// part is only the opening tag, and the rest follows 300 ms later.
					reply.write("HTTP/1.0 200 OK\r\n\r\n<halloffame>\n".getBytes("UTF-8"));
					reply.flush();
					Thread.sleep(300);
					// substring(12) skips the 12 characters of "<halloffame>", so the two parts
					// together are LIST with line breaks added.
					reply.write((LIST.substring(12) + "\n").getBytes("UTF-8"));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}).start();
			// The expected text has no line breaks, so the reader must join both parts and drop
			// the newlines.
			assertEquals(LIST, serverList());
		}
	}

	@Test
	public void failedDownloadSaysSoAndOpensNoPage() {
		start();
		button(4);
		assertEquals(PinguinPush.GameState.HALLOFFAME, game.getState());
		assertTrue(subtitles().contains("The hall of fame could not be loaded"));
		assertTrue(phone.intents.isEmpty());
	}

	@Test
	public void postScoreAsksTheNameFirstThenPostsAndNewBestPostsByItself() throws Exception {
		server();
		start();
		// A blank answer to the start-up prompt leaves no name, so posting later has to ask for
		// one.
		phone.type("");
		onGl(() -> {
			game.setTopScore(700);
			return null;
		});
		button(6);
		// dialogs holds titles in order shown: index 0 is the start-up prompt and index 1 is the
		// one raised by the post button.
		assertEquals("What is your name?", phone.dialogs.get(1));
		phone.type("Cid");
		until("posted", () -> game.getGameSettings().isPosted(), 3000);
		assertTrue(subtitles().contains("Score posted"));
		assertTrue(serverList().contains("name=\"Cid\" score=\"700\""));

		onGl(() -> {
			// A new best above the posted 700 is sent again with no button press.
			game.setScore(900);
			return null;
		});
		assertTrue(serverList().contains("name=\"Cid\" score=\"900\""));
	}

	@Test
	public void postScoreAndChangeNameOnlineAnswerTheServersCode() throws Exception {
		server();
		assertEquals(200, new PostScore("Ann", 2, 300, "p1").getResponseCode());
		assertEquals(200, new ChangeNameOnline("Bea", "p1").getResponseCode());
		// Renaming an id the server never received answers 404.
		assertEquals(404, new ChangeNameOnline("Bea", "nobody").getResponseCode());
		server.stop();
		// With the server stopped, both requests give 0 instead of an HTTP code.
		assertEquals(0, new PostScore("Ann", 2, 300, "p1").getResponseCode());
		assertEquals(0, new ChangeNameOnline("Bea", "p1").getResponseCode());
	}

	@Test
	public void listParseRanksFindsTheLocalPlayerAndAReloadReplaces() {
		start();
		assertTrue(onGl(() -> game.loadFromString(LIST)));
		ArrayList<Scorer> scorers = game.getScorersArray();
		assertEquals(3, scorers.size());
		assertEquals("Bob", scorers.get(2).getName());
		assertEquals(3, scorers.get(2).getRank());
		assertEquals("1200", scorers.get(1).getScore());
		assertEquals("3", scorers.get(1).getLevel());
		assertTrue(scorers.get(1).isLocalPlayer());
		// Rank follows list order: the local player is the second entry, so rank 2.
		assertEquals(2, game.getLocalScorer().getRank());

		assertTrue(onGl(() -> game.loadFromString("<halloffame><scorer id=\"c\" name=\"Cy\" score=\"9\" level=\"1\" stars=\"0\"/></halloffame>")));
		assertEquals(1, game.getScorersArray().size());
		// A truncated list returns false and keeps the previous list in place.
		assertFalse(onGl(() -> game.loadFromString("<halloffame><scorer")));
		assertEquals("Cy", game.getScorersArray().get(0).getName());
	}
}
