/*
 * Local stand-in for the app's cloud sync host (https://gamesync.catalogapp.example, from
 * AppConstantsGames.getCloudV2SyncURL()), for runs and tests on this machine. It binds to 127.0.0.1 only,
 * either on its own port (start) or under /sync/ of the catalog stand-in (mount, which CatalogServer does),
 * so that the one base URL of renvinia.baseUrl serves both. Per account it keeps the items clients send,
 * the deletions and an update count, in files under its data folder.
 *
 * Account: the header Authorization: Bearer TOKEN; any token is an account. Its user id is the first 16 hex
 * digits of the token's SHA-256. Sign-in is not served: the app sends the token it holds in its prefs.
 *
 * Requests: POST with the form fields "app" (must be "game") and "xml" =
 *   <query><fieldsetversion>N</fieldsetversion><data>the request's data</data></query>
 *   /sync/state  no data -> <reply><userid/><updatecount/><clearcount/></reply>
 *   /sync/get    <since>N</since><max>M</max> -> at most M of the changes numbered above N, oldest first:
 *                <reply><updatecount>number of the last change returned, or the account's count when none
 *                are left</updatecount><more>1 when changes are left, else 0</more>
 *                <gamelist>{<game>…</game>}</gamelist><deleted>{<hash>H</hash>}</deleted></reply>
 *                ("update all from cloud" in the app resets its count, so that it asks from 0)
 *   /sync/put    <since>N</since><gamelist>{<game>…<hash>H</hash>…</game>}</gamelist><deleted>{<hash>H</hash>}</deleted>
 *                -> <reply><updatecount/></reply>. Each item stored and each stored item deleted takes the next
 *                number. N must equal the account's count (the client has received every change), else 409.
 *   /sync/cover?hash=H&side=front|back  the image as the body -> <reply><bytes/></reply>. A later put of item H
 *                whose coverfront / coverback is not empty names the image as BASE/sync/covers/USERID/H-SIDE
 *                (GET, no token); a put with an empty one removes the image.
 * Items are kept as sent (the app's Game.generateConnectXML), apart from those two cover elements.
 * A refused request is answered (HTTP 200) as the catalog stand-in does:
 *   <reply><response><code>N</code><message>…</message></response></reply>
 * with N = 4001 no token, 101 unreadable request or invalid hash, 103 an app other than "game", 409 a put
 * with a stale since.
 * Files: DATA/USERID/state.properties (updatecount, clearcount, and per hash "item.H" or "gone.H" = the number
 * of its last change), DATA/USERID/items/H.xml, DATA/USERID/covers/H-SIDE.
 */
package com.renvinia.stubs;

import com.renvinia.stubs.Catalog.Fault;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import static com.renvinia.stubs.Catalog.child;
import static com.renvinia.stubs.Catalog.kids;
import static com.renvinia.stubs.Catalog.text;

/** Local HTTP stand-in for the cloud sync host; see the comment at the top of this file. */
public final class SyncServer {
	private static final List<String> SIDES = List.of("front", "back");

	private final HttpServer http;
	private final Path data;

	private SyncServer(HttpServer http, Path data) {
		this.http = http;
		this.data = data;
	}

	public static SyncServer start(int port, Path dataDir) {
		try {
			SyncServer s = mount(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), dataDir);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Serves the sync paths on a server of the caller, which starts and stops it. */
	public static SyncServer mount(HttpServer http, Path dataDir) {
		SyncServer s = new SyncServer(http, dataDir);
		http.createContext("/sync/", s::handle);
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	/** Arguments: [port (default 8766)] [data folder (default data/sync under the working folder)]. */
	public static void main(String[] args) {
		Path dir = Path.of(args.length > 1 ? args[1] : "data/sync");
		SyncServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8766, dir);
		System.out.println("Sync stand-in at " + s.baseUrl() + " with " + dir);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/sync/covers/")) {
				String name = path.substring(13);
				Path file = name.matches("[0-9a-f]{16}/[\\w-]+-(front|back)") ? data.resolve(name.replace("/", "/covers/")) : null;
				if (file != null && Files.exists(file)) {
					send(ex, 200, "image/jpeg", Files.readAllBytes(file));
				} else {
					send(ex, 404, "text/plain", "No cover " + name);
				}
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			String host = ex.getRequestHeaders().getFirst("Host");
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			StringBuilder out = new StringBuilder();
			try {
				if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).isBlank()) {
					throw new Fault(4001, "No token provided");
				}
				Map<String, String> query = form(ex.getRequestURI().getRawQuery());
				sync(path, new Account(auth.substring(7).trim()), path.equals("/sync/cover") ? null : form(new String(body, StandardCharsets.UTF_8)),
						query, body, host == null ? baseUrl() : "http://" + host, out);
			} catch (Fault f) {
				out.setLength(0);
				out.append("<response><code>").append(f.code).append("</code><message>").append(esc(f.getMessage())).append("</message></response>");
			}
			send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<reply>" + out + "</reply>\n");
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private synchronized void sync(String path, Account a, Map<String, String> form, Map<String, String> query, byte[] body, String base,
			StringBuilder out) throws IOException {
		if (form == null) {
			String hash = hash(query.get("side") != null && SIDES.contains(query.get("side")) ? query.get("hash") : null);
			if (body.length == 0) {
				throw new Fault(101, "No image in the request body");
			}
			Files.createDirectories(a.dir.resolve("covers"));
			Files.write(a.cover(hash, query.get("side")), body);
			out.append("<bytes>").append(body.length).append("</bytes>");
			return;
		}
		if (!"game".equals(form.get("app"))) {
			throw new Fault(103, "Unknown application " + form.get("app"));
		}
		Element d = child(Catalog.parse(form.get("xml")), "data");
		switch (path) {
			case "/sync/state" -> out.append("<userid>").append(a.id).append("</userid><updatecount>").append(a.count())
					.append("</updatecount><clearcount>").append(a.p.getProperty("clearcount", "0")).append("</clearcount>");
			case "/sync/get" -> {
				int since = num(text(d, "since")), max = Math.max(1, num(text(d, "max")));
				List<String> changes = a.p.stringPropertyNames().stream().filter(k -> k.matches("(item|gone)\\..+") && a.number(k) > since)
						.sorted(Comparator.comparingInt(a::number)).toList();
				List<String> page = changes.subList(0, Math.min(max, changes.size()));
				boolean more = page.size() < changes.size();
				out.append("<updatecount>").append(more ? a.number(page.get(page.size() - 1)) : a.count()).append("</updatecount><more>")
						.append(more ? 1 : 0).append("</more><gamelist>");
				for (String k : page) {
					if (k.startsWith("item.")) {
						out.append(Files.readString(a.item(k.substring(5))));
					}
				}
				out.append("</gamelist><deleted>");
				page.stream().filter(k -> k.startsWith("gone.")).forEach(k -> out.append("<hash>").append(k.substring(5)).append("</hash>"));
				out.append("</deleted>");
			}
			case "/sync/put" -> {
				if (num(text(d, "since")) != a.count()) {
					throw new Fault(409, "The cloud has changes that were not received yet. Sync again.");
				}
				Files.createDirectories(a.dir.resolve("items"));
				for (Element item : kids(child(d, "gamelist"), "game")) {
					String hash = hash(text(item, "hash"));
					for (String side : SIDES) {
						Element cover = child(item, "cover" + side);
						boolean has = text(item, "cover" + side) != null && Files.exists(a.cover(hash, side));
						if (!has) {
							Files.deleteIfExists(a.cover(hash, side));
						}
						if (cover != null) {
							cover.setTextContent(has ? base + "/sync/covers/" + a.id + "/" + hash + "-" + side : "");
						}
					}
					Files.writeString(a.item(hash), xml(item));
					a.change(hash, "item");
				}
				for (Element e : kids(child(d, "deleted"), "hash")) {
					String hash = hash(e.getTextContent().trim());
					if (a.p.containsKey("item." + hash)) {
						Files.delete(a.item(hash));
						for (String side : SIDES) {
							Files.deleteIfExists(a.cover(hash, side));
						}
						a.change(hash, "gone");
					}
				}
				a.save();
				out.append("<updatecount>").append(a.count()).append("</updatecount>");
			}
			default -> throw new Fault(101, "Unknown path " + path);
		}
	}

	/** One account's folder and state. */
	private final class Account {
		final String id;
		final Path dir;
		final Properties p = new Properties();

		Account(String token) throws IOException {
			try {
				id = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8))).substring(0, 16);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			dir = data.resolve(id);
			if (Files.exists(dir.resolve("state.properties"))) {
				try (Reader r = Files.newBufferedReader(dir.resolve("state.properties"))) {
					p.load(r);
				}
			}
		}

		int count() {
			return Integer.parseInt(p.getProperty("updatecount", "0"));
		}

		int number(String key) {
			return Integer.parseInt(p.getProperty(key));
		}

		void change(String hash, String kind) {
			String n = String.valueOf(count() + 1);
			p.setProperty("updatecount", n);
			p.remove("item." + hash);
			p.remove("gone." + hash);
			p.setProperty(kind + "." + hash, n);
		}

		Path item(String hash) {
			return dir.resolve("items").resolve(hash + ".xml");
		}

		Path cover(String hash, String side) {
			return dir.resolve("covers").resolve(hash + "-" + side);
		}

		void save() throws IOException {
			Files.createDirectories(dir);
			try (Writer w = Files.newBufferedWriter(dir.resolve("state.properties"))) {
				p.store(w, null);
			}
		}
	}

	private static String hash(String hash) {
		if (hash == null || !hash.matches("[\\w-]{1,64}")) {
			throw new Fault(101, "Invalid hash " + hash);
		}
		return hash;
	}

	private static int num(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s);
		} catch (NumberFormatException e) {
			throw new Fault(101, "Not a number: " + s);
		}
	}

	private static String xml(Element e) {
		try {
			StringWriter w = new StringWriter();
			var t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(e), new StreamResult(w));
			return w.toString();
		} catch (Exception x) {
			throw new IllegalStateException(x);
		}
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> out = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return out;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
		byte[] bytes = body instanceof byte[] b ? b : body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + (body instanceof byte[] ? "" : "; charset=utf-8"));
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
	}
}
