/*
 * Stand-in for the two servers the app talks to, which can't be had here: the dining server
 * (www.dining.example and dining.example: content, update files, pictures, banners, votes and
 * review pages) on http, port 80, and the suggestion server (www.restaurant-suggestions.example)
 * on https, port 443. stubs/hosts points those names at 127.0.0.1. It answers from the content
 * file and the web folder it is given, and keeps the votes and suggestions it is sent.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DiningServer {
	/** The suggestions posted, each a map of its form fields. */
	public final List<Map<String, String>> suggestions = new ArrayList<Map<String, String>>();
	/** Place id to its {likes, dislikes} since the server started. */
	private final Map<Integer, int[]> votes = new HashMap<Integer, int[]>();
	private final File content;
	private final File web;
	private final HttpServer http;
	private final HttpsServer https;

	/**
	 * Serves content (the file of globals, places, banners and ANDROID_SHARE) and the files under
	 * web. The https side uses the key in the javax.net.ssl.trustStore file that the client trusts.
	 */
	public DiningServer(File content, File web) throws Exception {
		this.content = content;
		this.web = web.getCanonicalFile();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", this::handle);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", this::handle);
		http.start();
		https.start();
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType"));
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().normalize().getPath();
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			if (path.equals("/mobile/gendata.inc.php")) {
				reply(ex, 200, "application/json", gendata());
			} else if (path.equals("/mobile/like.php")) {
				vote(ex, Integer.parseInt(query.get("r_id")), "1".equals(query.get("like")));
			} else if (path.equals("/mobile/index.php")) {
				review(ex, Integer.parseInt(query.get("r_id")));
			} else if (path.equals("/mobile/suggestion.php") && ex.getRequestMethod().equals("POST")) {
				suggest(ex);
			} else {
				File file = new File(web, path).getCanonicalFile();
				if (file.isFile() && file.getPath().startsWith(web.getPath() + File.separator)) {
					reply(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
				} else {
					reply(ex, 404, "text/plain", "Not found: " + path);
				}
			}
		} catch (RuntimeException e) {
			reply(ex, 400, "text/plain", "Bad request: " + e);
		}
	}

	/** The content file with "update_date" (newest change, in seconds) and the "files" list. */
	private String gendata() throws IOException {
		String text = new String(Files.readAllBytes(content.toPath()), StandardCharsets.UTF_8).trim();
		long newest = content.lastModified();
		StringBuilder files = new StringBuilder();
		File root = new File(web, "files");
		List<File> all = new ArrayList<File>();
		collect(root, all);
		for (File f : all) {
			newest = Math.max(newest, f.lastModified());
			String name = "/files" + f.getPath().substring(root.getPath().length()).replace(File.separatorChar, '/');
			files.append(files.length() == 0 ? "" : ",").append("{\"filename\":\"").append(name)
					.append("\",\"md5\":\"").append(md5(f)).append("\",\"size\":").append(f.length()).append("}");
		}
		return text.substring(0, text.lastIndexOf('}')) + ",\"update_date\":" + newest / 1000
				+ ",\"files\":[" + files + "]}";
	}

	private static void collect(File dir, List<File> into) {
		File[] list = dir.listFiles();
		if (list == null) return;
		java.util.Arrays.sort(list);
		for (File f : list) {
			if (f.isDirectory()) collect(f, into);
			else into.add(f);
		}
	}

	private static String md5(File f) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/** The content file's line of place id, or null. Each place stands on a line of its own. */
	private String place(int id) throws IOException {
		for (String line : Files.readAllLines(content.toPath(), StandardCharsets.UTF_8)) {
			if (line.contains("\"pID\":" + id + ",")) return line;
		}
		return null;
	}

	private static String field(String line, String name) {
		Matcher m = Pattern.compile("\"" + name + "\":(?:\"([^\"]*)\"|(-?\\d+))").matcher(line);
		return !m.find() ? "" : m.group(1) != null ? m.group(1) : m.group(2);
	}

	private int[] counts(int id, String line) {
		int[] c = votes.get(id);
		if (c == null) {
			c = new int[] { Integer.parseInt(field(line, "pLIKE")), Integer.parseInt(field(line, "pDISLIKE")) };
			votes.put(id, c);
		}
		return c;
	}

	private synchronized void vote(HttpExchange ex, int id, boolean like) throws IOException {
		String line = place(id);
		if (line == null) {
			reply(ex, 404, "application/json", "{\"msg\":\"There is no place with id " + id + ".\"}");
			return;
		}
		int[] c = counts(id, line);
		c[like ? 0 : 1]++;
		reply(ex, 200, "application/json", "{\"msg\":\"Thank you for your vote on " + field(line, "pNAME")
				+ "!\",\"like\":" + c[0] + ",\"dislike\":" + c[1] + "}");
	}

	private synchronized void review(HttpExchange ex, int id) throws IOException {
		String line = place(id);
		if (line == null) {
			reply(ex, 404, "text/html", "<html><body>There is no place with id " + id + ".</body></html>");
			return;
		}
		int[] c = counts(id, line);
		reply(ex, 200, "text/html", "<html><body><h1>" + field(line, "pNAME") + "</h1><p>" + c[0]
				+ " liked it, " + c[1] + " did not.</p></body></html>");
	}

	private void suggest(HttpExchange ex) throws IOException {
		Map<String, String> fields = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		synchronized (suggestions) {
			suggestions.add(fields);
		}
		String thanks = "Thank you! We will visit " + fields.get("rest_name") + " soon.";
		ex.getResponseHeaders().add("response", thanks);
		reply(ex, 200, "text/plain", thanks);
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> result = new HashMap<String, String>();
		if (encoded == null || encoded.isEmpty()) return result;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return result;
	}

	private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
		reply(ex, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
