// Stand-in for the game's own servers, which are not rebuilt here: the more-games download host
// (https more.games-portal.example: /<platform>.zip, a zip of an index.html page and its css/page.css, and
// /<platform>.md5, its MD5)
// and the Supersonic coin servers (http bonus.app.example and https coins.example: check.php, claim.php, and
// credit.php in place of the ad network's server-to-server reward call). The hosts file beside this package
// points the names here; https uses the keystore of -Djavax.net.ssl.keyStore (pom.xml makes it with keytool).
package com.hg.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.SSLContext;

public final class GameServers implements HttpHandler {
	private static final String MORE_GAMES_HOST = "more.games-portal.example";
	private static final String PAGE = "<html><head><title>More games</title><link rel=\"stylesheet\" href=\"css/page.css\"></head>"
			+ "<body><h1>More games</h1>"
			+ "<p><a href=\"market://details?id=com.example.puzzle\">Puzzle</a></p>"
			+ "<p><a href=\"https://www.example.com/\">All our games</a></p></body></html>";

	private final byte[] zip;
	private final String md5;
	/** Per host, user and app: {coins credited and not claimed, timestamp of the last credit}. */
	private final Map<String, long[]> accounts = new HashMap<String, long[]>();

	private GameServers() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zipOut = new ZipOutputStream(out)) {
			zipOut.putNextEntry(new ZipEntry("index.html"));
			zipOut.write(PAGE.getBytes(StandardCharsets.UTF_8));
			zipOut.putNextEntry(new ZipEntry("css/page.css"));
			zipOut.write("body { background: #202040; color: #ffffff; }".getBytes(StandardCharsets.UTF_8));
		}
		zip = out.toByteArray();
		md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip)));
	}

	/** Starts the servers once per JVM (Robolectric may load this class in more than one sandbox). */
	public static synchronized void start() throws Exception {
		if (System.getProperty("servers.started") != null) return;
		GameServers servers = new GameServers();
		HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		for (HttpServer server : new HttpServer[] {http, https}) {
			server.createContext("/", servers);
			server.start();
		}
		System.setProperty("servers.started", "true");
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		if (host.equals(MORE_GAMES_HOST)) {
			if (path.matches("/[^/]+\\.zip")) body = zip;
			else if (path.matches("/[^/]+\\.md5")) body = md5.getBytes(StandardCharsets.US_ASCII);
		} else {
			Map<String, String> query = new HashMap<String, String>();
			for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
				String[] keyValue = pair.split("=", 2);
				query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
			}
			String key = host + " " + query.get("user") + " " + query.get("app");
			long[] account = accounts.computeIfAbsent(key, k -> new long[2]);
			String answer = null;
			if (path.equals("/check.php")) {
				answer = account[0] + "@" + account[1];
			} else if (path.equals("/claim.php")) {
				boolean issued = String.valueOf(account[1]).equals(query.get("issued"));
				if (issued) account[0] = 0;
				answer = issued ? "ok" : "error: nothing issued at " + query.get("issued");
			} else if (path.equals("/credit.php")) {
				account[0] += Long.parseLong(query.get("coins"));
				account[1] = Math.max(account[1] + 1, System.currentTimeMillis());
				answer = "ok";
			}
			if (answer != null) body = answer.getBytes(StandardCharsets.UTF_8);
		}
		int status = body != null ? 200 : 404;
		if (body == null) body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
