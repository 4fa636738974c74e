/*
 * Stand-in for the game's score server, which can't be had here: a small HTTP server on
 * 127.0.0.1 that keeps the posted scores in memory and serves the four pages the game asks for.
 * The game reaches it through its JVM's proxy setting (README). Start it with
 *     java stubs/server/standin/ScoreServer.java PORT
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

	static class Player {
		String id, name;
		int score, level, stars;
	}

	private final Map<String, Player> players = new LinkedHashMap<>();
	private final HttpServer server;

	public ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/pinguinback/", this::serve);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String page = exchange.getRequestURI().getPath().substring("/pinguinback/".length());
		int status = 200;
		String body = "ok", type = "text/plain";
		synchronized (players) {
			switch (page) {
			case "halloffame.php":
				body = hallOfFame();
				type = "text/xml";
				break;
			case "submitscore.php":
				submit(query);
				break;
			case "changename.php":
				Player player = players.get(query.get("playerid"));
				if (player == null) {
					status = 404;
					body = "unknown player";
				} else {
					player.name = query.getOrDefault("name", "");
				}
				break;
			case "top100.php":
				body = top100Page(number(query.get("score")));
				type = "text/html";
				break;
			default:
				status = 404;
				body = "not found";
			}
		}
		System.out.println("server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** A new player is added; a known one takes the new name and keeps the better score. */
	private void submit(Map<String, String> query) {
		Player player = players.computeIfAbsent(query.getOrDefault("playerid", ""), id -> new Player());
		player.id = query.getOrDefault("playerid", "");
		player.name = query.getOrDefault("name", "");
		int score = number(query.get("score"));
		if (score > player.score || player.level == 0) {
			player.score = score;
			player.level = number(query.get("level"));
			player.stars = number(query.get("stars"));
		}
	}

	/** Best first, at most 100; a tie keeps the earlier player first. */
	private List<Player> ranking() {
		List<Player> ranking = new ArrayList<>(players.values());
		ranking.sort((a, b) -> Integer.compare(b.score, a.score));
		return ranking.subList(0, Math.min(100, ranking.size()));
	}

	private String hallOfFame() {
		StringBuilder xml = new StringBuilder("<halloffame>\n");
		for (Player player : ranking()) {
			xml.append("  <scorer id=\"").append(escape(player.id)).append("\" name=\"").append(escape(player.name))
				.append("\" score=\"").append(player.score).append("\" level=\"").append(player.level)
				.append("\" stars=\"").append(player.stars).append("\"/>\n");
		}
		return xml.append("</halloffame>\n").toString();
	}

	private String top100Page(int score) {
		int place = 1;
		StringBuilder html = new StringBuilder("<html><body><h1>Top 100</h1><ol>");
		for (Player player : ranking()) {
			html.append("<li>").append(escape(player.name)).append(" ").append(player.score)
				.append(" (level ").append(player.level).append(")</li>");
			place += player.score > score ? 1 : 0;
		}
		return html.append("</ol><p>A score of ").append(score).append(" takes place ").append(place)
			.append(".</p></body></html>").toString();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> values = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void main(String[] args) throws IOException {
		ScoreServer server = new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("score server on 127.0.0.1:" + server.getPort());
	}
}
