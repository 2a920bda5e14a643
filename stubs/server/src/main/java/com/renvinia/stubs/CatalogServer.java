/*
 * Local stand-in for the app's outside catalog hosts, for runs and tests on this machine. It answers
 * from the small data file data/catalog.xml (see Catalog), binds to 127.0.0.1 only and never contacts
 * a real host. All hosts share one base URL (baseUrl()); each is served under the path of its URL:
 *
 *   https://gamexml.vendor.example/core.php               -> /core.php  (search, result, detail,
 *       batchdetail, addbyplatform, toylist, toytypelist, batchgameprice, gameprice, urlmetadata, upload)
 *   https://core.catalogapp.example/api/games/submit      -> /api/games/submit       (submit)
 *   https://core.catalogapp.example/api/games/upload      -> /api/games/upload       (upload)
 *   https://core.renvinia.net/xml/games/missing.php       -> /xml/games/missing.php  (missingbarcode)
 *   https://xml.vendor.example                            -> /                       (searchimages)
 *   https://gamesuggest.appvendor.example/quicksearch.php -> /quicksearch.php  GET ?query=TERM&platform=N&type=game|hardware,
 *       reply a JSON array of {id, title, connectName, platformId, platform, connectPlatformName, coverUrl}
 *   https://gamexml.renvinia.net/platformlist.php         -> /platformlist.php  GET
 *   https://gamexml.vendor.example/currencylist.php       -> /currencylist.php  GET
 *   cover, thumb and backdrop URLs named in the replies   -> /covers/KEY-KIND.png (solid-colour PNG made on the fly)
 *   https://gamesync.catalogapp.example (cloud sync)       -> /sync/...  (SyncServer, its data in a new temporary folder)
 *
 * Request envelope of the XML actions: the POST body (or its form field "xml", or the query parameter
 * "xml" of a GET; for upload the body is the image, Content-Type image/png or image/jpeg, and the
 * envelope is the query parameter "xml"):
 *   <query><action>search</action><app>game</app><revision>5</revision>[<appversion/>][<devicesize/>]
 *     [<token>account token</token>, or the header Authorization: Bearer TOKEN][<license><subscribed>1|0</subscribed></license>]
 *     <data>the action's data section</data></query>
 * Replies are <reply>...</reply>; a refused request is answered (HTTP 200) with
 * <reply><response><code>N</code><message>...</message></response></reply>, N a SearchResponse code:
 * 101 unreadable XML or a missing or invalid field, 103 an action unknown at that path or an app other
 * than "game", 105 hardware search, toy list or addbyplatform without <subscribed>1</subscribed>, 4001 submit, upload or
 * missingbarcode without a token, 4002 a token that no account of the data file holds, 100 an unknown
 * submission or game to link a barcode to. Other unknown ids give empty results.
 */
package com.renvinia.stubs;

import com.renvinia.stubs.Catalog.Currency;
import com.renvinia.stubs.Catalog.Fault;
import com.renvinia.stubs.Catalog.Item;
import com.renvinia.stubs.Catalog.Media;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import static com.renvinia.stubs.Catalog.child;
import static com.renvinia.stubs.Catalog.kids;
import static com.renvinia.stubs.Catalog.text;

/** Local HTTP stand-in for the catalog hosts; see the comment at the top of this file. */
public final class CatalogServer {
	private static final Map<String, Set<String>> ACTIONS = Map.of(
			"/core.php", Set.of("search", "result", "detail", "batchdetail", "addbyplatform", "toylist", "toytypelist",
					"batchgameprice", "gameprice", "urlmetadata", "upload"),
			"/api/games/submit", Set.of("submit"),
			"/api/games/upload", Set.of("upload"),
			"/xml/games/missing.php", Set.of("missingbarcode"),
			"/", Set.of("searchimages"));
	private static final Map<String, int[]> SIZES = Map.of("thumb", new int[]{80, 112}, "medium", new int[]{240, 336},
			"large", new int[]{500, 700}, "front", new int[]{500, 700}, "back", new int[]{500, 700}, "backdrop", new int[]{960, 540});
	private static final String[] REGIONS = {"us", "United States", "eu", "Europe"};
	private static final String COVER_MODIFIED = "1704067200";

	private final HttpServer http;
	private final Catalog cat;
	private final List<String> submissions = new ArrayList<>();

	private CatalogServer(HttpServer http, Catalog cat) {
		this.http = http;
		this.cat = cat;
	}

	public static CatalogServer start(int port, Path dataFile) {
		try {
			System.setProperty("java.awt.headless", "true");
			CatalogServer s = new CatalogServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), new Catalog(dataFile));
			s.http.createContext("/", s::handle);
			SyncServer.mount(s.http, Files.createTempDirectory("sync"));
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	/** The titles submitted so far, in order. */
	public synchronized List<String> submissions() {
		return List.copyOf(submissions);
	}

	public void stop() {
		http.stop(0);
	}

	/** Arguments: [port (default 8765)] [data file (default data/catalog.xml under the working folder, else stubs/server/data/catalog.xml)]. */
	public static void main(String[] args) {
		Path data = Path.of(args.length > 1 ? args[1] : "data/catalog.xml");
		if (args.length < 2 && !Files.exists(data)) {
			data = Path.of("stubs/server/data/catalog.xml");
		}
		CatalogServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, data);
		System.out.println("Catalog stand-in at " + s.baseUrl() + " with " + data);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = host == null ? baseUrl() : "http://" + host;
			if (path.equals("/platformlist.php")) {
				send(ex, 200, "text/xml", platformList());
			} else if (path.equals("/currencylist.php")) {
				send(ex, 200, "text/xml", currencyList());
			} else if (path.equals("/quicksearch.php")) {
				try {
					send(ex, 200, "application/json", quickSearch(params, base));
				} catch (Fault f) {
					send(ex, 400, "application/json", "{\"error\":" + json(f.getMessage()) + "}");
				}
			} else if (path.startsWith("/covers/")) {
				cover(ex, path.substring(8));
			} else if (ACTIONS.containsKey(path)) {
				byte[] image = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("image/") ? body : null;
				String text = new String(body, StandardCharsets.UTF_8).trim();
				String xml = image != null || text.isEmpty() ? params.get("xml") : text.startsWith("<") ? text : form(text).get("xml");
				String auth = ex.getRequestHeaders().getFirst("Authorization");
				X x = new X(base);
				try {
					core(path, xml, image, x, auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null);
				} catch (Fault f) {
					x = new X(base);
					x.o("response").t("code", f.code).t("message", f.getMessage()).c("response");
				}
				send(ex, 200, "text/xml", x.done());
			} else {
				send(ex, 404, "text/plain", "Not found: " + path);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private synchronized void core(String path, String xml, byte[] image, X x, String bearerToken) {
		Element q = Catalog.parse(xml);
		String action = text(q, "action");
		if (action == null || !ACTIONS.get(path).contains(action)) {
			throw new Fault(103, "Unknown action " + action + " at " + path);
		}
		if (!"game".equals(text(q, "app"))) {
			throw new Fault(103, "Unknown application " + text(q, "app"));
		}
		String token = text(q, "token") != null ? text(q, "token") : bearerToken;
		if (token != null && !cat.accounts.containsKey(token)) {
			throw new Fault(4002, "Invalid token provided");
		}
		if (token == null && Set.of("submit", "upload", "missingbarcode").contains(action)) {
			throw new Fault(4001, "No token provided");
		}
		boolean subscribed = "1".equals(text(q, "license/subscribed"));
		Element d = child(q, "data");
		switch (action) {
			case "search" -> search(x, need(d, "query"), subscribed);
			case "result" -> result(x, need(d, "result"));
			case "detail" -> {
				Element e = need(d, "detail");
				Media m = resolve(text(e, "id"), text(e, "media"), text(e, "coreregion"));
				if (m == null) {
					x.o("gamelist").c("gamelist");
				} else {
					detail(x, m, currency(e), false);
				}
			}
			case "batchdetail" -> {
				for (Element e : kids(need(d, "details"), "detail")) {
					Media m = resolve(text(e, "id"), text(e, "media"), text(e, "coreregion"));
					if (m != null) {
						String region = text(e, "coreregion");
						x.o("gamedetail").t("gameid", m.item.id).t("mediaid", text(e, "media"))
								.t("coreregion", region == null ? m.region : region).o("gameinfo");
						detail(x, m, currency(e), false);
						x.c("gameinfo").c("gamedetail");
					}
				}
			}
			case "addbyplatform" -> {
				if (!subscribed) {
					throw new Fault(105, "Adding by platform needs a subscription");
				}
				int platform = num(text(need(d, "filter"), "gameplatformid"), -1);
				if (platform < 0) {
					throw new Fault(101, "No gameplatformid");
				}
				for (Item it : find(it -> it.kind == 0 && it.platform == platform)) {
					Media m = it.media.stream().filter(me -> me.region.equals("us")).findFirst().orElse(it.media.get(0));
					x.o("match").t("id", it.id + "|" + m.id).t("title", it.title).c("match");
				}
			}
			case "toylist" -> toyList(x, d, subscribed);
			case "toytypelist" -> cat.toyTypes.forEach((id, name) -> x.o("type", "id", "" + id).t("displayname", name)
					.t("count", find(it -> it.toyType == id).size()).c("type"));
			case "batchgameprice" -> batchPrices(x, need(d, "gamelist"));
			case "gameprice" -> {
				Element e = need(d, "detail");
				Media m = resolve(text(e, "id"), text(e, "media"), null);
				x.o("gamelist");
				if (m != null) {
					Currency c = cat.currency("USD");
					x.o("game").o("prices").o("priceloose").t("value", price(m.loose, c)).c("priceloose")
							.o("pricecib").t("value", price(m.cib, c)).c("pricecib")
							.o("pricenew").t("value", price(m.nw, c)).c("pricenew").c("prices").c("game");
				}
				x.c("gamelist");
			}
			case "urlmetadata" -> urlMetadata(x, d);
			case "searchimages" -> searchImages(x, d);
			case "missingbarcode" -> missingBarcode(x, d);
			case "submit" -> {
				String title = text(need(need(need(d, "gameinfo"), "gamelist"), "game"), "title");
				if (title == null) {
					throw new Fault(101, "Submitted game has no title");
				}
				submissions.add(title);
				x.t("submitid", submissions.size());
			}
			default -> upload(x, d, image);
		}
	}

	private void search(X x, Element q, boolean subscribed) {
		boolean hardware = "hardware".equals(text(q, "type"));
		if (hardware && !subscribed) {
			throw new Fault(105, "Searching hardware needs a subscription");
		}
		String title = text(q, "title"), barcode = text(q, "barcode");
		if (title == null && barcode == null) {
			throw new Fault(101, "Search without title or barcode");
		}
		int platform = num(text(q, "filter/gameplatform"), 0);
		Currency c = currency(q);
		Map<String, String> categories = Map.of("Console", "searchconsoles", "Controller", "searchcontrollers", "Accessory", "searchaccessories");
		List<Media> hits = new ArrayList<>();
		for (Item it : find(it -> it.kind == (hardware ? 1 : 0) && (platform <= 0 || it.platform == platform)
				&& (!hardware || !"0".equals(text(child(q, "filter"), categories.get(it.category)))))) {
			if (barcode != null) {
				it.media.stream().filter(m -> m.upcs.contains(barcode)).forEach(hits::add);
			} else if (Catalog.titleMatches(it.title, title)) {
				hits.add(it.media.get(0));
			}
		}
		if (barcode != null && hits.size() == 1) {
			detail(x, hits.get(0), c, true);
			return;
		}
		x.o("gamelist");
		for (Media m : hits) {
			x.o("game");
			match(x, m, c, barcode == null);
			x.c("game");
		}
		x.c("gamelist");
	}

	private void result(X x, Element e) {
		if (text(e, "id") == null) {
			throw new Fault(101, "No id");
		}
		Item it = cat.items.get(num(text(e, "id").split("\\|")[0], -1));
		Currency c = currency(e);
		if (it != null && "1".equals(text(e, "getmedia"))) {
			it.media.forEach(m -> match(x, m, c, false));
		} else if (it != null) {
			match(x, it.media.get(0), c, true);
		}
	}

	private void toyList(X x, Element d, boolean subscribed) {
		if (!subscribed) {
			throw new Fault(105, "The toys-to-life list needs a subscription");
		}
		Currency c = currency(d);
		for (int type : cat.toyTypes.keySet()) {
			Map<String, List<Item>> subtypes = new LinkedHashMap<>();
			for (Item it : cat.items.values()) {
				if (it.kind == 2 && it.toyType == type) {
					subtypes.computeIfAbsent(it.subtype, k -> new ArrayList<>()).add(it);
				}
			}
			if (subtypes.isEmpty()) {
				continue;
			}
			x.o("type", "id", "" + type);
			subtypes.forEach((name, toys) -> {
				x.o("subtype", "name", name);
				for (Item it : toys) {
					Media m = it.media.get(0);
					x.o("toy").t("id", it.id).t("title", it.title).o("upcs");
					m.upcs.forEach(u -> x.t("upc", u));
					x.c("upcs").t("covermedium2x", x.cover(m.key(), "medium")).t("toynfcid", it.nfc)
							.t("price", price(m.nw, c)).t("series", it.series).c("toy");
				}
				x.c("subtype");
			});
			x.c("type");
		}
	}

	private void batchPrices(X x, Element list) {
		x.o("gamelist");
		for (Element g : kids(list, "game")) {
			int orig = num(text(g, "pricechartingid"), 0);
			String gameId = text(g, "gameid"), mediaId = text(g, "mediaid"), region = text(g, "coreregion");
			if (orig <= 0 && gameId == null) {
				throw new Fault(101, "Game without gameid or pricechartingid");
			}
			Media m = orig > 0 ? cat.byPriceChartingId(orig) : resolve(gameId, mediaId, region);
			Currency c = currency(g);
			if (m != null) {
				x.o("game").t("gameid", gameId).t("mediaid", mediaId).t("coreregion", region)
						.t("pricechartingid", m.pc, "orig", "" + orig);
				prices(x, m, c);
				x.c("game");
			}
		}
		x.c("gamelist");
	}

	private void urlMetadata(X x, Element d) {
		String url = text(d, "url");
		if (url == null || !url.matches("https?://\\S+")) {
			throw new Fault(101, "Invalid url " + url);
		}
		String title = null;
		for (Item it : cat.items.values()) {
			for (Media m : it.media) {
				if (url.equals(trailerUrl(it)) || url.equals(priceChartingUrl(m))) {
					title = (url.equals(trailerUrl(it)) ? "Trailer: " : "PriceCharting: ") + it.title;
				} else if (url.startsWith(x.base + "/covers/" + m.key() + "-")) {
					title = it.title;
				}
			}
		}
		x.o("metadata").t("url", url);
		for (Element f : kids(child(d, "fields"), "field")) {
			String field = f.getTextContent().trim();
			if (!field.matches("[a-z]+")) {
				throw new Fault(101, "Invalid field " + field);
			}
			x.t(field, field.equals("title") ? (title == null ? "" : title) : "");
		}
		x.c("metadata");
	}

	private void searchImages(X x, Element d) {
		List<String> keywords = kids(child(d, "keywords"), "keyword").stream().map(k -> k.getTextContent().trim()).toList();
		if (keywords.stream().allMatch(String::isEmpty)) {
			throw new Fault(101, "No keywords");
		}
		Set<String> keys = new LinkedHashSet<>();
		for (String k : keywords) {
			cat.products.stream().filter(p -> p.upc().equals(k)).forEach(p -> keys.add(p.key()));
			for (Item it : cat.items.values()) {
				it.media.stream().filter(m -> m.upcs.contains(k) || Catalog.titleMatches(it.title, k)).forEach(m -> keys.add(m.key()));
			}
		}
		x.o("images");
		keys.stream().limit(num(text(d, "maxresults"), 10)).forEach(k -> x.o("image").t("url", x.cover(k, "large"))
				.t("width", SIZES.get("large")[0]).t("height", SIZES.get("large")[1]).t("thumb", x.cover(k, "thumb"))
				.t("thumbwidth", SIZES.get("thumb")[0]).t("thumbheight", SIZES.get("thumb")[1]).c("image"));
		x.c("images");
	}

	private void missingBarcode(X x, Element d) {
		String barcode = text(d, "barcode");
		if (barcode == null || !barcode.matches("\\d{8,14}")) {
			throw new Fault(101, "Invalid barcode " + barcode);
		}
		Item it = cat.items.get(num(text(d, "gameid"), -1));
		if (it == null) {
			throw new Fault(100, "Unknown game id " + text(d, "gameid"));
		}
		Media m = it.media.stream().filter(me -> me.upcs.contains(barcode)).findFirst().orElse(it.media.get(0));
		if (!m.upcs.contains(barcode)) {
			m.upcs = new ArrayList<>(m.upcs);
			m.upcs.add(barcode);
		}
		x.o("data").o("game").t("clzgameid", it.id).t("clzmediaid", m.id == 0 ? null : m.id).c("game").c("data");
	}

	private void upload(X x, Element d, byte[] image) {
		int id = num(text(d, "id"), 0);
		String type = text(d, "covertype");
		if (id < 1 || id > submissions.size()) {
			throw new Fault(100, "Unknown submission " + text(d, "id"));
		}
		if (!"front".equals(type) && !"back".equals(type)) {
			throw new Fault(101, "Invalid covertype " + type);
		}
		boolean png = image != null && image.length > 8 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
		if (!png && (image == null || image.length < 4 || (image[0] & 0xff) != 0xff || (image[1] & 0xff) != 0xd8)) {
			throw new Fault(101, "No PNG or JPEG cover image in the request body");
		}
		x.o("upload").t("id", id).t("covertype", type).t("bytes", image.length).c("upload");
	}

	/** One search result: a whole game (id only, nummedia = its editions) when it has several editions, else one edition. */
	private void match(X x, Media m, Currency c, boolean wholeGame) {
		Item it = m.item;
		boolean whole = wholeGame && it.media.size() > 1;
		String region = REGIONS[List.of(REGIONS).indexOf(m.region) + 1];
		x.o("match").t("id", whole || m.id == 0 ? "" + it.id : it.id + "|" + m.id).t("title", it.title).t("titleclean", it.title)
				.t("upc", whole || m.upcs.isEmpty() ? null : m.upcs.get(0)).t("platform", cat.platformName(it.platform))
				.t("regionid", m.region).t("regionclzname", region)
				.t("region", region, "code", m.region.toUpperCase(), "default-coreregion", m.region)
				.t("edition", whole ? null : m.edition).t("description", it.description)
				.t("mediadescription", whole ? null : (m.edition == null ? "" : m.edition + " - ") + region)
				.t("hascover", 1).t("thumb", x.cover(m.key(), "thumb")).t("coverlarge", x.cover(m.key(), "large"))
				.t("covermedium2x", x.cover(m.key(), "medium")).t("nummedia", whole ? it.media.size() : 0).t("pricechartingid", m.pc);
		prices(x, m, c);
		date(x, m.date);
		x.c("match");
	}

	/** The detail reply of one edition: gamelist/game with its match and all game fields. */
	private void detail(X x, Media m, Currency c, boolean fromSearch) {
		Item it = m.item;
		String region = REGIONS[List.of(REGIONS).indexOf(m.region) + 1];
		x.o("gamelist").o("game");
		if (fromSearch) {
			x.t("script", "details");
		}
		match(x, m, c, false);
		x.t("gameitemtype", Catalog.KINDS.get(it.kind), "id", "" + it.kind).t("bpgameid", it.id).t("bpmediaid", m.id == 0 ? null : m.id)
				.t("coreregion", m.region).t("upc", m.upcs.isEmpty() ? null : m.upcs.get(0)).t("edition", m.edition)
				.lookup("format", it.format).lookup("audiencerating", it.rating).t("title", it.title).t("titlesort", it.sortTitle)
				.t("description", it.description);
		date(x, m.date);
		x.lookup("platform", cat.platformName(it.platform)).lookup("publisher", it.publisher).lookup("developer", it.developer)
				.lookup("series", it.series).lookups("genres", "genre", it.genres).lookups("multiplayer", "mode", it.modes)
				.lookups("devices", "device", it.devices).lookup("region", region)
				.o("links").o("link").t("urltype", "trailerurl").t("description", "Trailer").t("url", trailerUrl(it)).c("link")
				.o("link").t("urltype", "pricecharting").t("description", "PriceCharting").t("url", priceChartingUrl(m)).c("link").c("links");
		prices(x, m, c);
		x.lookup("hardwarecategory", it.category).t("pricechartingid", m.pc);
		if (it.kind == 2) {
			x.t("toytype", cat.toyTypes.get(it.toyType), "id", "" + it.toyType).lookup("toysubtype", it.subtype).t("toynfcid", it.nfc);
		}
		x.t("coverfront", x.cover(m.key(), "front"), "modified", COVER_MODIFIED).t("coverback", x.cover(m.key(), "back"))
				.t("backdropurl", x.cover(m.key(), "backdrop"))
				.o("backdropimage").t("url", x.cover(m.key(), "backdrop"), "size", "large").c("backdropimage")
				.c("game").c("gamelist");
	}

	private void prices(X x, Media m, Currency c) {
		x.o("prices").t("currency", c.code()).t("symbol", c.symbol()).t("priceloose", price(m.loose, c))
				.t("pricecib", price(m.cib, c)).t("pricenew", price(m.nw, c)).t("priceboxonly", price(m.box, c))
				.t("pricemanualonly", price(m.manual, c)).t("pricegraded", price(m.graded, c)).c("prices");
	}

	private static void date(X x, String date) {
		if (date != null) {
			String[] p = date.split("-");
			x.o("releasedate").t("year", Integer.parseInt(p[0])).t("month", p.length > 1 ? Integer.parseInt(p[1]) : null)
					.t("day", p.length > 2 ? Integer.parseInt(p[2]) : null).c("releasedate");
		}
	}

	private static BigDecimal price(BigDecimal usd, Currency c) {
		return usd == null ? null : usd.multiply(c.rate()).setScale(2, RoundingMode.HALF_UP);
	}

	private String trailerUrl(Item it) {
		String words = String.join(" ", Stream.of(it.title, cat.platformName(it.platform), cat.toyTypes.get(it.toyType), "trailer")
				.filter(Objects::nonNull).toList());
		return "https://www.youtube.com/results?search_query=" + URLEncoder.encode(words, StandardCharsets.UTF_8);
	}

	private static String priceChartingUrl(Media m) {
		return "https://www.pricecharting.com/offers?product=" + m.pc;
	}

	/**
	 * The edition for a game or toy id ("ID" or "ID|MEDIA"): the given media unless another region is
	 * asked (a platform list's edition added with a region picked), else the first of the region,
	 * else the given media or the first.
	 */
	private Media resolve(String id, String media, String region) {
		if (id == null) {
			throw new Fault(101, "No id");
		}
		String[] p = id.split("\\|");
		Item it = cat.items.get(num(p[0], -1));
		int mediaId = num(media != null ? media : p.length > 1 ? p[1] : null, 0);
		if (it == null) {
			return null;
		}
		Media given = it.media.stream().filter(m -> m.id == mediaId).findFirst().orElse(mediaId > 0 ? null : it.media.get(0));
		if (given == null || region == null || given.region.equals(region)) {
			return given;
		}
		return it.media.stream().filter(m -> m.region.equals(region)).findFirst().orElse(given);
	}

	private List<Item> find(Predicate<Item> filter) {
		return cat.items.values().stream().filter(filter)
				.sorted(Comparator.comparing((Item it) -> it.sortTitle.toLowerCase()).thenComparingInt(it -> it.platform)).toList();
	}

	private Currency currency(Element e) {
		String code = text(e, "currency");
		Currency c = cat.currency(code == null ? "USD" : code);
		if (c == null) {
			throw new Fault(101, "Unknown currency " + code);
		}
		return c;
	}

	private static Element need(Element e, String tag) {
		Element c = child(e, tag);
		if (c == null) {
			throw new Fault(101, "Missing element " + tag);
		}
		return c;
	}

	private static int num(String s, int missing) {
		try {
			return s == null ? missing : Integer.parseInt(s);
		} catch (NumberFormatException e) {
			throw new Fault(101, "Not a number: " + s);
		}
	}

	private String platformList() {
		X x = new X(null);
		cat.platforms.forEach(p -> x.o("platform").t("displayname", p.name()).t("clzplatformid", p.id())
				.t("grouprank", p.group()).t("rank", p.rank()).c("platform"));
		return x.done();
	}

	private String currencyList() {
		X x = new X(null);
		x.o("currencies");
		cat.currencies.forEach(c -> x.o("currency").t("code", c.code()).t("symbol", c.symbol()).t("name", c.name()).c("currency"));
		return x.c("currencies").done().replace("<reply>", "").replace("</reply>", "");
	}

	private String quickSearch(Map<String, String> params, String base) {
		String q = params.get("query");
		if (q == null || q.isBlank()) {
			throw new Fault(101, "Missing parameter query");
		}
		int platform = num(params.get("platform"), 0);
		int kind = "hardware".equals(params.get("type")) ? 1 : 0;
		X x = new X(base);
		StringBuilder b = new StringBuilder("[");
		for (Item it : find(it -> it.kind == kind && (platform <= 0 || it.platform == platform) && Catalog.titleMatches(it.title, q))) {
			if (b.length() > 1) {
				b.append(',');
			}
			String name = cat.platformName(it.platform);
			b.append("{\"id\":").append(json("" + it.id)).append(",\"title\":").append(json(it.title))
					.append(",\"connectName\":").append(json(it.title)).append(",\"platformId\":").append(json("" + it.platform))
					.append(",\"platform\":").append(json(name)).append(",\"connectPlatformName\":").append(json(name))
					.append(",\"coverUrl\":").append(json(x.cover(it.media.get(0).key(), "thumb"))).append('}');
		}
		return b.append(']').toString();
	}

	private void cover(HttpExchange ex, String name) throws IOException {
		int dash = name.lastIndexOf('-');
		String key = dash < 0 ? "" : name.substring(0, dash), kind = name.substring(dash + 1).replaceFirst("\\.png$", "");
		Integer index = cat.coverKeys.get(key);
		if (index == null || !SIZES.containsKey(kind) || !name.endsWith(".png")) {
			send(ex, 404, "text/plain", "No cover " + name);
			return;
		}
		int[] size = SIZES.get(kind);
		BufferedImage img = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor(index * 0.618034f % 1, 0.6f, kind.equals("back") ? 0.55f : 0.9f);
		var g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, size[0], size[1]);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		send(ex, 200, "image/png", out.toByteArray());
	}

	private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
		byte[] bytes = body instanceof byte[] b ? b : body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + (body instanceof byte[] ? "" : "; charset=utf-8"));
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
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

	private static String json(String s) {
		if (s == null) {
			return "\"\"";
		}
		StringBuilder b = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			b.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
		}
		return b.append('"').toString();
	}

	/** Builds a reply: elements with a null value are left out. */
	private static final class X {
		final StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<reply>");
		final String base;

		X(String base) {
			this.base = base;
		}

		X o(String tag, String... attrs) {
			b.append('<').append(tag);
			for (int i = 0; i < attrs.length; i += 2) {
				b.append(' ').append(attrs[i]).append("=\"").append(esc(attrs[i + 1])).append('"');
			}
			b.append('>');
			return this;
		}

		X c(String tag) {
			b.append("</").append(tag).append('>');
			return this;
		}

		X t(String tag, Object value, String... attrs) {
			return value == null ? this : o(tag, attrs).text(value).c(tag);
		}

		X text(Object value) {
			b.append(esc(value.toString()));
			return this;
		}

		X lookup(String tag, String name) {
			return name == null ? this : o(tag).t("displayname", name).c(tag);
		}

		X lookups(String listTag, String tag, List<String> names) {
			o(listTag);
			names.forEach(n -> lookup(tag, n));
			return c(listTag);
		}

		String cover(String key, String kind) {
			return base + "/covers/" + key + "-" + kind + ".png";
		}

		String done() {
			return b.append("</reply>\n").toString();
		}

		private static String esc(String s) {
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		}
	}
}
