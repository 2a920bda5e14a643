/*
 * Data of the local stand-in for the app's catalog hosts (see CatalogServer), for runs and tests on
 * this machine: loads data/catalog.xml and holds the look-ups the server's replies need.
 */
package com.renvinia.stubs;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The catalog of the local stand-in: platforms, currencies, toy types, accounts, items and unlisted products. */
final class Catalog {
	record Platform(int id, String name, int group, int rank) {}

	record Currency(String code, String symbol, String name, BigDecimal rate) {}

	record Product(String key, String upc, String name) {}

	static final class Item {
		int id, kind, platform, toyType;
		String title, sortTitle, description, publisher, developer, series, format, rating, category, subtype, nfc;
		List<String> genres, modes, devices;
		final List<Media> media = new ArrayList<>();
	}

	static final class Media {
		Item item;
		int id, pc;
		String region, edition, date;
		List<String> upcs;
		BigDecimal loose, cib, nw, box, manual, graded;

		String key() {
			return item.id + "-" + id;
		}
	}

	static final List<String> KINDS = List.of("game", "hardware", "toy");

	final List<Platform> platforms = new ArrayList<>();
	final List<Currency> currencies = new ArrayList<>();
	final Map<Integer, String> toyTypes = new LinkedHashMap<>();
	final Map<String, String> accounts = new HashMap<>();
	final Map<Integer, Item> items = new LinkedHashMap<>();
	final List<Product> products = new ArrayList<>();
	/** Cover key -> colour index, for every item edition and unlisted product. */
	final Map<String, Integer> coverKeys = new HashMap<>();

	Catalog(Path file) {
		Element root;
		try {
			root = parse(Files.readString(file));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (Element e : kids(child(root, "platforms"), "platform")) {
			platforms.add(new Platform(num(e, "id"), e.getTextContent().trim(), num(e, "group"), num(e, "rank")));
		}
		for (Element e : kids(child(root, "currencies"), "currency")) {
			currencies.add(new Currency(text(e, "code"), text(e, "symbol"), text(e, "name"), new BigDecimal(attr(e, "rate"))));
		}
		for (Element e : kids(child(root, "toytypes"), "toytype")) {
			toyTypes.put(num(e, "id"), e.getTextContent().trim());
		}
		for (Element e : kids(child(root, "accounts"), "account")) {
			accounts.put(attr(e, "token"), e.getTextContent().trim());
		}
		for (Element e : kids(child(root, "items"), "item")) {
			Item it = new Item();
			it.id = num(e, "id");
			it.kind = KINDS.indexOf(attr(e, "kind"));
			it.platform = attr(e, "platform") == null ? 0 : num(e, "platform");
			it.toyType = attr(e, "toytype") == null ? 0 : num(e, "toytype");
			it.title = attr(e, "title");
			it.sortTitle = attr(e, "sort") == null ? it.title : attr(e, "sort");
			it.description = text(e, "description");
			it.publisher = attr(e, "publisher");
			it.developer = attr(e, "developer");
			it.series = attr(e, "series");
			it.format = attr(e, "format");
			it.rating = attr(e, "rating");
			it.category = attr(e, "category");
			it.subtype = attr(e, "subtype");
			it.nfc = attr(e, "nfc");
			it.genres = list(attr(e, "genres"), "\\|");
			it.modes = list(attr(e, "modes"), "\\|");
			it.devices = list(attr(e, "devices"), "\\|");
			for (Element me : kids(e, "media")) {
				Media m = new Media();
				m.item = it;
				m.id = num(me, "id");
				m.region = attr(me, "region");
				m.upcs = list(attr(me, "upc"), " ");
				m.edition = attr(me, "edition");
				m.date = attr(me, "date");
				m.pc = num(me, "pc");
				m.loose = dec(me, "loose");
				m.cib = dec(me, "cib");
				m.nw = dec(me, "new");
				m.box = dec(me, "box");
				m.manual = dec(me, "manual");
				m.graded = dec(me, "graded");
				it.media.add(m);
				coverKeys.put(m.key(), coverKeys.size());
			}
			items.put(it.id, it);
		}
		for (Element e : kids(child(root, "unlisted"), "product")) {
			Product p = new Product("p" + attr(e, "id"), attr(e, "upc"), e.getTextContent().trim());
			products.add(p);
			coverKeys.put(p.key(), coverKeys.size());
		}
	}

	String platformName(int id) {
		return platforms.stream().filter(p -> p.id() == id).map(Platform::name).findFirst().orElse(null);
	}

	Currency currency(String code) {
		return currencies.stream().filter(c -> c.code().equalsIgnoreCase(code)).findFirst().orElse(null);
	}

	Media byPriceChartingId(int pc) {
		return items.values().stream().flatMap(it -> it.media.stream()).filter(m -> m.pc == pc).findFirst().orElse(null);
	}

	/** Whether every word of the query starts a word of the title (case and accents ignored). */
	static boolean titleMatches(String title, String query) {
		List<String> words = words(title);
		List<String> wanted = words(query);
		return !wanted.isEmpty() && wanted.stream().allMatch(q -> words.stream().anyMatch(w -> w.startsWith(q)));
	}

	static List<String> words(String s) {
		String plain = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().replace("'", "");
		return list(plain.replaceAll("[^a-z0-9]+", " "), " ");
	}

	static List<String> list(String s, String separator) {
		return s == null || s.isBlank() ? List.of() : Arrays.asList(s.trim().split(separator));
	}

	static Element parse(String xml) {
		if (xml == null || xml.isBlank()) {
			throw new Fault(101, "Empty query");
		}
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = f.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			return builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			throw new Fault(101, "Invalid XML: " + e.getMessage());
		}
	}

	static Element child(Element e, String tag) {
		for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element c && c.getTagName().equals(tag)) {
				return c;
			}
		}
		return null;
	}

	static List<Element> kids(Element e, String tag) {
		List<Element> out = new ArrayList<>();
		for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element c && c.getTagName().equals(tag)) {
				out.add(c);
			}
		}
		return out;
	}

	/** Trimmed text of the element at a slash-separated child path, or null when missing or empty. */
	static String text(Element e, String path) {
		for (String tag : path.split("/")) {
			e = child(e, tag);
		}
		String s = e == null ? "" : e.getTextContent().trim();
		return s.isEmpty() ? null : s;
	}

	static String attr(Element e, String name) {
		String s = e.getAttribute(name);
		return s.isEmpty() ? null : s;
	}

	private static int num(Element e, String name) {
		return Integer.parseInt(attr(e, name));
	}

	private static BigDecimal dec(Element e, String name) {
		return attr(e, name) == null ? null : new BigDecimal(attr(e, name));
	}

	/** A request the protocol rejects, answered with a response code and message. */
	static final class Fault extends RuntimeException {
		final int code;

		Fault(int code, String message) {
			super(message);
			this.code = code;
		}
	}
}
