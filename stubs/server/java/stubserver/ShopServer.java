/*
 * Stand-in for the shop's server: its mobile web pages and its JSON service, as the app calls them.
 * Plain HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (key from the JKS named by
 * javax.net.ssl.trustStore, password changeit). Every host the app names maps here (stubs/hosts), so
 * requests are routed by path alone. Answers are computed from stubs/server/catalog.json and the
 * state kept here: likes, comments, sessions (cookie JSESSIONID, set by /mall/customer/login.htm),
 * search counts and partner auth codes.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One handler serves both ports: handle builds a Req from the exchange and looks up the session,
 * route picks a branch by path, and JSON answers come from json while everything else is an HTML
 * page from page. All mutable maps belong to this one instance, so a stop() and start() pair
 * starts again from catalog.json with likes, comments, sessions, search counts and auth codes
 * reset.
 */
public class ShopServer implements HttpHandler {

	/**
	 * Cookie name read in handle to find the session, set by login and emptied by logout.
	 */
	public static final String SESSION = "JSESSIONID";
	/**
	 * Makes start() run once; stop() clears it so the next start() builds a fresh handler.
	 */
	private static boolean started;
	/**
	 * Only servers whose bind succeeded; stop() stops exactly these.
	 */
	private static final List<HttpServer> running = new ArrayList<>();

	/**
	 * The whole parsed catalogue, read later for categories, appVersions, keywords, promotions,
	 * bannedWords and newSince.
	 */
	private final JsonObject cat;
	/**
	 * Keyed by itemCode in catalogue order; that order is the default list order, the home feed
	 * order and the fallback for previous and next item.
	 */
	private final Map<String, JsonObject> products = new LinkedHashMap<>();
	/**
	 * Every category at every depth by id.
	 */
	private final Map<Integer, JsonObject> cates = new HashMap<>();
	/**
	 * Category id to parent id, 0 for a top-level one; following it until 0 gives all ancestors.
	 */
	private final Map<Integer, Integer> parents = new HashMap<>();
	/**
	 * Keyed by seqShopNum alone, while brands and TV entries are keyed by the three-part key().
	 */
	private final Map<String, JsonObject> lookbooks = new LinkedHashMap<>();
	private final Map<String, JsonObject> brands = new LinkedHashMap<>();
	private final Map<String, JsonObject> tvs = new LinkedHashMap<>();
	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	/**
	 * Like counts of all four kinds in one map, seeded from each entry's "likes": item codes,
	 * lookbook shop numbers and brand or TV keys.
	 */
	private final Map<String, Integer> likeCounts = new HashMap<>();
	/**
	 * User id to the keys that user likes; whether a key is in the set decides whether a like or
	 * unlike changes the count.
	 */
	private final Map<String, Set<String>> userLikes = new HashMap<>();
	/**
	 * Comments per lookbook shop number, newest first.
	 */
	private final Map<String, List<JsonObject>> comments = new HashMap<>();
	/**
	 * Session token to the user's catalogue object itself, so its cart and letters are read from
	 * the catalogue.
	 */
	private final Map<String, JsonObject> sessions = new HashMap<>();
	/**
	 * Lower-cased keyword to the number of counted searches; ranks the recommended keywords.
	 */
	private final Map<String, Integer> searchCounts = new HashMap<>();
	/**
	 * Customer number to the last auth code issued; a new request replaces the old one.
	 */
	private final Map<String, String> authCodes = new HashMap<>();
	/**
	 * Shared counter for comment numbers, seeded and posted alike; the first comment gets 1001.
	 */
	private int commSeq = 1000;

	/**
	 * Synchronized so concurrent callers build only one handler; any failure comes out as
	 * IllegalStateException, which the test run sees from the listener.
	 */
	public static synchronized void start() {
		if (started) return;
		started = true;
		try {
			// Catalogue path relative to the working directory unless the stubs.dir property says
			// otherwise.
			ShopServer handler = new ShopServer(new File(System.getProperty("stubs.dir", "stubs"), "server/catalog.json"));
			// Created unbound; listen binds it, or skips it when the port is taken.
			HttpServer http = HttpServer.create();
			listen(http, handler, 80);
			// The same JKS file that the client side trusts also holds the server's key.
			File jks = new File(System.getProperty("javax.net.ssl.trustStore", "target/stub-server.jks"));
			if (!jks.exists()) {
				System.err.println("ShopServer: no keystore " + jks + ", HTTPS is off");
				// started stays true here, so later start() calls do not retry HTTPS.
				return;
			}
			// Used both to open the store and, in kmf.init, as the key's password.
			char[] pass = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(jks)) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			// Sets up the JDK's TLS tables now, while its own providers lead: Robolectric puts Conscrypt first
			// later, and its EC parameters refuse curves the JDK lists, which would break every handshake.
			ssl.createSSLEngine();
			HttpsServer https = HttpsServer.create();
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			listen(https, handler, 443);
		} catch (Exception e) {
			// Covers a missing or malformed catalogue as well as keystore and TLS errors.
			throw new IllegalStateException("ShopServer could not start", e);
		}
	}

	/** Binds and starts; a port already bound (another copy serving) is left to that copy. */
	private static void listen(HttpServer server, ShopServer handler, int port) throws IOException {
		// Backlog 0 leaves the queue length to the system.
		try {
			server.bind(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (java.net.BindException e) {
			// Returning before createContext leaves this server unstarted and out of running, so
			// stop() never touches the copy that holds the port.
			return;
		}
		server.createContext("/", handler);
		// Daemon threads so the server never keeps the JVM alive after the tests; main keeps it
		// alive by joining instead.
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server-" + port);
			t.setDaemon(true);
			return t;
		}));
		// The server object is added to running only once it is actually serving.
		server.start();
		running.add(server);
	}

	/** Takes the server down (a test of the app's network-error handling); start() brings up a fresh one. */
	public static synchronized void stop() {
		// stop(0) does not wait for exchanges in progress.
		for (HttpServer server : running) server.stop(0);
		running.clear();
		// Cleared after the servers are down, so the next start() binds the ports again with a
		// fresh state.
		started = false;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("ShopServer on 127.0.0.1:80 and :443; stop with Ctrl-C");
		// Joining its own thread never returns; the server threads are daemons, so this is what
		// keeps the process up.
		Thread.currentThread().join();
	}

	/**
	 * Reads the catalogue as UTF-8. The arrays categories, products, brands, tvShop, lookbooks and
	 * users must all be present, and each product, brand, TV entry and lookbook needs a numeric
	 * "likes".
	 */
	ShopServer(File catalog) throws IOException {
		cat = JsonParser.parseString(new String(Files.readAllBytes(catalog.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		// Top-level categories are registered with parent 0, which ends every ancestor walk.
		for (JsonElement e : cat.getAsJsonArray("categories")) addCate(e.getAsJsonObject(), 0);
		for (JsonElement e : cat.getAsJsonArray("products")) {
			JsonObject p = e.getAsJsonObject();
			products.put(s(p, "itemCode"), p);
			likeCounts.put(s(p, "itemCode"), p.get("likes").getAsInt());
		}
		for (JsonElement e : cat.getAsJsonArray("brands")) {
			JsonObject b = e.getAsJsonObject();
			brands.put(key(b), b);
			likeCounts.put(key(b), b.get("likes").getAsInt());
		}
		for (JsonElement e : cat.getAsJsonArray("tvShop")) {
			JsonObject t = e.getAsJsonObject();
			tvs.put(key(t), t);
			likeCounts.put(key(t), t.get("likes").getAsInt());
		}
		for (JsonElement e : cat.getAsJsonArray("lookbooks")) {
			JsonObject l = e.getAsJsonObject();
			String shop = s(l, "seqShopNum");
			lookbooks.put(shop, l);
			likeCounts.put(shop, l.get("likes").getAsInt());
			List<JsonObject> list = new ArrayList<>();
			for (JsonElement c : l.getAsJsonArray("comments")) {
				// A copy, so giving it a commSeq leaves the catalogue untouched.
				JsonObject o = c.getAsJsonObject().deepCopy();
				o.addProperty("commSeq", String.valueOf(++commSeq));
				// Inserting at the front reverses the catalogue order: comments A, B, C get 1001,
				// 1002, 1003 and are stored as C, B, A, highest number first, as posted comments
				// are.
				list.add(0, o);
			}
			comments.put(shop, list);
		}
		// Each user object also carries pwd, custNo, cart and letters, which login and the pages
		// read.
		for (JsonElement e : cat.getAsJsonArray("users")) users.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
	}

	/**
	 * Depth-first over "subs", which may be absent; a repeated id overwrites the earlier entry.
	 */
	private void addCate(JsonObject c, int parent) {
		int id = c.get("id").getAsInt();
		cates.put(id, c);
		parents.put(id, parent);
		if (c.has("subs")) for (JsonElement e : c.getAsJsonArray("subs")) addCate(e.getAsJsonObject(), id);
	}

	// ---------------------------------------------------------------- request handling

	/** One request: method, path, lenient parameters (query and form body) and the session's user. */
	static class Req {
		/**
		 * host is the lower-cased Host header, or "null" when the header is missing; path is the
		 * raw, still percent-encoded path.
		 */
		String method, path, host;
		/**
		 * Query and form parameters in one map; a form field replaces a query parameter of the
		 * same name, since the body is parsed second.
		 */
		Map<String, String> p = new HashMap<>();
		/**
		 * Set only when a cookie names a live session; null means logged out everywhere below.
		 */
		JsonObject user;
		String token;

		/**
		 * Never null: a missing parameter gives "" and values are trimmed, so callers test
		 * isEmpty() instead of null.
		 */
		String get(String name) {
			String v = p.get(name);
			return v == null ? "" : v.trim();
		}

		/**
		 * Missing, blank or non-numeric values give dflt; page=abc with dflt 1 gives 1.
		 */
		int num(String name, int dflt) {
			try {
				return Integer.parseInt(get(name));
			} catch (NumberFormatException e) {
				return dflt;
			}
		}
	}

	/**
	 * Parameters are read outside the lock; the session lookup and routing run inside synchronized
	 * (this), so one request at a time reads or changes the maps even though the pool runs several
	 * threads.
	 */
	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req();
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getRawPath();
			r.host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase();
			parse(ex.getRequestURI().getRawQuery(), r.p);
			// ISO-8859-1 turns each body byte into one char no higher than 0xff, which decode
			// writes back as the same byte, so raw UTF-8 in a form body comes through intact.
			if ("POST".equalsIgnoreCase(r.method)) parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), r.p);
			synchronized (this) {
				// Every Cookie header and every pair in it is checked; unknown or logged-out
				// tokens are ignored, and when several live ones are sent the last wins.
				for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
					for (String c : header.split(";")) {
						String[] kv = c.trim().split("=", 2);
						if (kv.length == 2 && kv[0].equals(SESSION) && sessions.containsKey(kv[1])) {
							r.token = kv[1];
							r.user = sessions.get(kv[1]);
						}
					}
				}
				route(ex, r);
			}
		} catch (Exception e) {
			// Any exception, including one from routing, becomes a 500 whose body is the
			// exception's toString.
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			// Closed on every path so the connection is released.
			ex.close();
		}
	}

	/** Splits a=b&c=d; %XX and + are decoded where they form valid UTF-8, anything else is kept as it came. */
	static void parse(String raw, Map<String, String> into) {
		// A null query adds nothing; empty parts such as in a=1&&b=2 are skipped, and a part
		// without '=' gets "": q=a%20b&x gives q "a b" and x "".
		if (raw == null) return;
		for (String part : raw.split("&")) {
			if (part.isEmpty()) continue;
			int eq = part.indexOf('=');
			into.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
		}
	}

	/**
	 * Collects bytes and decodes them once, so multi-byte sequences split over several %XX escapes
	 * join into one character. A '%' without two hex digits after it is kept literally, and
	 * characters above 0xff are written as their own UTF-8 bytes.
	 */
	static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				b.write(' ');
			} else if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c <= 0xff) {
				b.write(c);
			} else {
				b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
			}
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	/**
	 * Order matters: image suffixes or an image host win over everything, so a /mall/svc/ path
	 * ending in .jpg gets a PNG. Suffixes are tested on the lower-cased path, prefixes on the path
	 * as sent, and a /mall/svc/ path without wt=json falls through to an HTML page.
	 */
	private void route(HttpExchange ex, Req r) throws IOException {
		String path = r.path, low = path.toLowerCase();
		if (low.endsWith(".jpg") || low.endsWith(".png") || low.endsWith(".gif") || r.host.startsWith("image")) {
			// Seeded by the path's hash, so the same URL always gives the same colour.
			send(ex, 200, "image/png", png(path.hashCode()));
		} else if (low.endsWith(".apk")) {
			// Only the last path segment is used, looked up in the app.target directory; anything
			// else gets 404.
			File apk = new File(System.getProperty("app.target", "target"), path.substring(path.lastIndexOf('/') + 1));
			if (apk.isFile()) send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
			else send(ex, 404, "text/plain", bytes("no such file"));
		} else if (low.endsWith("/kr/oss/getauthcode")) {
			authCode(ex, r);
		} else if (low.endsWith("/customer/logout.htm")) {
			// The session is dropped only when the cookie named a live one, but the cookie is
			// emptied in every case.
			if (r.token != null) sessions.remove(r.token);
			ex.getResponseHeaders().add("Set-Cookie", SESSION + "=; Path=/");
			send(ex, 200, "text/plain", bytes("OK"));
		} else if (low.endsWith("/customer/login.htm") || low.endsWith("/customer/logindirectpurchase.htm")) {
			login(ex, r);
		} else if (path.startsWith("/mall/svc/") && r.get("wt").equals("json")) {
			String svc = path.substring("/mall/svc/".length());
			if (svc.equals("common/bannedWord")) {
				// This service answers plain 1 or 0, not JSON.
				send(ex, 200, "text/plain", bytes(banned(r.get("commCont")) ? "1" : "0"));
			} else {
				// json returns null only for an unknown service, which gets 404; fail() results
				// still come back as 200 with success false.
				JsonObject out = json(svc, r);
				send(ex, out == null ? 404 : 200, "application/json; charset=UTF-8",
						bytes(out == null ? "{\"success\":false,\"errCode\":\"NOT_FOUND\"}" : out.toString()));
			}
		} else {
			send(ex, 200, "text/html; charset=UTF-8", bytes(page(r)));
		}
	}

	/**
	 * sendResponseHeaders takes -1 for no body, so an empty body writes nothing and never opens
	 * the response stream.
	 */
	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- login, partner

	private void login(HttpExchange ex, Req r) throws IOException {
		// Several parameter names are accepted for the id and the password; the first non-empty
		// one wins.
		String id = first(r, "id", "userId", "loginId"), pwd = first(r, "pwd", "password", "passwd");
		JsonObject u = users.get(id);
		String msg = "";
		// With no id at all, as on the first GET, the form is shown without an error message.
		if (!id.isEmpty()) {
			if (u != null && s(u, "pwd").equals(pwd)) {
				// A new token for each login; earlier sessions of the same user stay valid.
				String token = UUID.randomUUID().toString().replace("-", "");
				sessions.put(token, u);
				ex.getResponseHeaders().add("Set-Cookie", SESSION + "=" + token + "; Path=/");
				// item_code is carried to the continue link so the purchase can go on after
				// logging in.
				String item = r.get("item_code");
				send(ex, 200, "text/html; charset=UTF-8", bytes(html("Logged in", "Logged in as " + id,
						"<a href=\"/mall/customer/loginEndProc.htm" + (item.isEmpty() ? "" : "?item_code=" + esc(item)) + "\">continue</a>")));
				return;
			}
			msg = "<p>Wrong id or password</p>";
		}
		// The form posts back to the same path and keeps item_code in a hidden field.
		send(ex, 200, "text/html; charset=UTF-8", bytes(html("Login", msg
				+ "<form method=\"post\" action=\"" + esc(r.path) + "\"><input name=\"id\"><input name=\"pwd\" type=\"password\">"
				+ (r.get("item_code").isEmpty() ? "" : "<input type=\"hidden\" name=\"item_code\" value=\"" + esc(r.get("item_code")) + "\">")
				+ "<button>Login</button></form>")));
	}

	private static String first(Req r, String... names) {
		for (String n : names) if (!r.get(n).isEmpty()) return r.get(n);
		return "";
	}

	/** The partner's auth code for a known customer number, kept for its detail page. */
	private void authCode(HttpExchange ex, Req r) throws IOException {
		// Only a POST for a customer number found in the catalogue gets a code: eight hex
		// characters from a random UUID, replacing any earlier one.
		String cust = r.get("partner_cust_id");
		if (!"POST".equalsIgnoreCase(r.method) || userByCustNo(cust) == null) {
			send(ex, 400, "text/plain", bytes("unknown partner_cust_id"));
			return;
		}
		String code = UUID.randomUUID().toString().substring(0, 8);
		authCodes.put(cust, code);
		send(ex, 200, "text/plain", bytes(code));
	}

	private JsonObject userByCustNo(String custNo) {
		// Linear scan in catalogue order; the first user with that custNo wins.
		for (JsonObject u : users.values()) if (s(u, "custNo").equals(custNo)) return u;
		return null;
	}

	// ---------------------------------------------------------------- JSON service

	private JsonObject json(String svc, Req r) {
		// Exact service names are tested first; prefix services carry an id or code in the rest of
		// the path.
		if (svc.equals("appmgr/appVerCheck")) {
			JsonArray list = new JsonArray();
			// The lower-cased osType selects an entry of appVersions; an unknown or missing one
			// gives an empty list, still with success true.
			JsonObject v = cat.getAsJsonObject("appVersions").getAsJsonObject(r.get("osType").toLowerCase());
			if (v != null) list.add(obj("osType", r.get("osType"), "appMinVer", s(v, "appMinVer"), "appVer", s(v, "appVer")));
			return ok("appVerList", list);
		}
		if (svc.equals("index/getCategoryList1Depth")) {
			JsonArray list = new JsonArray();
			// Top-level categories only; their subs come from products/category/<id>.
			for (JsonElement e : cat.getAsJsonArray("categories")) list.add(obj("seqCateNum", e.getAsJsonObject().get("id").getAsInt(), "cateNm", s(e.getAsJsonObject(), "name")));
			return ok("dispCategoryList", list);
		}
		if (svc.startsWith("products/category/")) return category(svc.substring("products/category/".length()), r);
		if (svc.equals("common/infoApp")) {
			JsonObject o = ok();
			o.addProperty("appSuccess", r.user == null ? 0 : 1);
			o.addProperty("internetId", r.user == null ? "" : s(r.user, "id"));
			o.addProperty("custNo", r.user == null ? "" : s(r.user, "custNo"));
			return o;
		}
		if (svc.equals("cart/getCount")) {
			JsonObject o = ok();
			// The logged-in user's cart size; 0 when logged out.
			o.addProperty("cartCount", r.user == null ? 0 : r.user.getAsJsonArray("cart").size());
			return o;
		}
		if (svc.equals("index/getLetterCnt")) {
			// The session's user first, else the user whose custNo is given.
			JsonObject u = r.user != null ? r.user : userByCustNo(r.get("custNo"));
			JsonArray list = new JsonArray();
			list.add(obj("letterCnt", u == null ? 0 : u.getAsJsonArray("letters").size()));
			return ok("letterCntList", list);
		}
		if (svc.equals("search/items/list")) {
			List<JsonObject> found = search(r);
			// Counted only for a first page (start 0) from the app (isApp set) that found
			// something, under the lower-cased keyword, so paging on does not count again and Coat
			// and coat share a count.
			if (r.num("start", 0) == 0 && !r.get("isApp").isEmpty() && !found.isEmpty()) searchCounts.merge(r.get("keyword").toLowerCase(), 1, Integer::sum);
			// start is an offset and limit a count here, 20 by default.
			List<JsonObject> part = slice(found, r.num("start", 0), r.num("limit", 20));
			JsonObject o = ok("searchList", items(part));
			o.addProperty("totalCount", found.size());
			return favo(o, r, codes(part));
		}
		if (svc.equals("search/recommand/list")) {
			List<JsonObject> kws = new ArrayList<>();
			for (JsonElement e : cat.getAsJsonArray("keywords")) kws.add(e.getAsJsonObject());
			// Highest count first; List.sort is stable, so keywords with equal counts keep their
			// catalogue order, then the first four are taken.
			kws.sort(Comparator.comparingInt(k -> -searchCounts.getOrDefault(s(k, "contsDesc").toLowerCase(), 0)));
			JsonArray list = new JsonArray();
			for (JsonObject k : slice(kws, 0, 4)) list.add(withImage(obj("contsDesc", s(k, "contsDesc")), s(k, "image")));
			return ok("recommandList", list);
		}
		if (svc.equals("common/favority")) return like(r);
		if (svc.equals("lookbook/lookbookMain")) return lookbookMain(r);
		if (svc.equals("lookbook/lookbookDetail")) return lookbookDetail(r);
		if (svc.equals("lookbook/lookbookComm")) {
			// An unknown lookbook gives an empty list with totalCount 0, still a success.
			List<JsonObject> list = comments.getOrDefault(r.get("seqShopNum"), List.of());
			// Here limit is an inclusive end index: start 0 and no limit gives limit 5 and six
			// comments, indices 0 to 5; start 5 with limit 9 gives five.
			int start = r.num("start", 0), limit = r.num("limit", start + 5);
			JsonArray out = new JsonArray();
			for (JsonObject c : slice(list, start, limit - start + 1)) {
				// A copy, so echoing start, limit and maxRows does not change the stored comment.
				JsonObject o = c.deepCopy();
				o.addProperty("start", r.get("start"));
				o.addProperty("limit", r.get("limit"));
				o.addProperty("maxRows", r.get("maxRows"));
				out.add(o);
			}
			JsonObject o = ok("lookbookCommList", out);
			o.addProperty("totalCount", list.size());
			return o;
		}
		if (svc.equals("common/dispCustComm")) return comment(r);
		if (svc.startsWith("disp/itemInfo/")) return itemInfo(svc.substring("disp/itemInfo/".length()), r);
		if (svc.equals("rest/brand/tvList")) {
			JsonArray list = new JsonArray();
			for (JsonObject t : tvs.values()) {
				JsonObject o = ids(t, 6);
				o.addProperty("dispContsNum", s(t, "dispContsNum"));
				o.addProperty("altDesc", s(t, "title"));
				o.addProperty("contsDesc", s(t, "desc"));
				list.add(liked(withImage(o, s(t, "image")), r, key(t)));
			}
			return ok("tvList", list);
		}
		if (svc.equals("rest/brand/brandList")) return brandList(r);
		if (svc.equals("rest/brand/brandDetailHeader")) {
			// The same three parts that key() joins, in the same order.
			JsonObject b = brands.get(r.get("seqShopNum") + "|" + r.get("seqTempNum") + "|" + r.get("seqTempCornerNum"));
			if (b == null) return fail("NO_DATA");
			JsonObject o = ok();
			o.add("brandDto", obj("altDesc", s(b, "name"), "contsDesc", s(b, "desc"), "sticker", s(b, "sticker")));
			return favo(o, r, List.of(key(b)));
		}
		if (svc.equals("rest/brand/brandDetail")) return brandDetail(r);
		if (svc.equals("index/section/hotDeal")) {
			List<JsonObject> deals = new ArrayList<>();
			// Direct-purchase items are left out; others need at least 20% off, highest discount
			// first, six at most.
			for (JsonObject p : products.values()) if (!dpi(p) && dc(p) >= 20) deals.add(p);
			deals.sort(Comparator.comparingDouble(p -> -dc(p)));
			JsonArray list = items(slice(deals, 0, 6));
			// Rounded discount as the label: custPrice 50000 and salePrice 37000 give 26.0, shown
			// as 26% OFF.
			for (JsonElement e : list) e.getAsJsonObject().addProperty("contsTitleNm", Math.round(dc(products.get(s(e.getAsJsonObject(), "itemCode")))) + "% OFF");
			return ok("dispOmsList", list);
		}
		if (svc.equals("index/section/promotion")) {
			JsonArray list = new JsonArray();
			for (JsonElement e : cat.getAsJsonArray("promotions"))
				list.add(withImage(obj("connectTgtAddr", s(e.getAsJsonObject(), "connectTgtAddr")), s(e.getAsJsonObject(), "image")));
			return ok("dispOmsList", list);
		}
		if (svc.equals("index/section/mainProduct")) return mainProduct(r);
		return null;
	}

	/** products/category/<id>[/<id>...]: the sub-category tree under its root and the items of the last id, sorted and paged. */
	private JsonObject category(String rest, Req r) {
		// Only the last path segment is the id: 10/12/15 selects 15; a non-numeric or unknown id
		// gives NO_DATA.
		String[] segs = rest.split("/");
		int id;
		try {
			id = Integer.parseInt(segs[segs.length - 1].trim());
		} catch (NumberFormatException e) {
			return fail("NO_DATA");
		}
		if (!cates.containsKey(id)) return fail("NO_DATA");
		int root = id;
		while (parents.get(root) != 0) root = parents.get(root);
		JsonArray m = new JsonArray(), sub = new JsonArray();
		for (JsonElement me : cates.get(root).getAsJsonArray("subs")) {
			JsonObject mid = me.getAsJsonObject();
			int midId = mid.get("id").getAsInt();
			// With root 1, middle 11 and 12, and 111 and 112 under 11: id 1 lists both middles
			// with all their subs; id 11 lists middle 11 with 111 and 112; id 111 lists middle 11
			// with only 111.
			if (id != root && id != midId && parents.get(id) != midId) continue;
			m.add(obj("shopNm1", s(cates.get(root), "name"), "seqCateNum1", String.valueOf(root), "shopNm2", s(mid, "name"), "seqCateNum2", String.valueOf(midId)));
			for (JsonElement se : mid.getAsJsonArray("subs")) {
				int smallId = se.getAsJsonObject().get("id").getAsInt();
				if (id == smallId || id == root || id == midId)
					sub.add(obj("shopNm3", s(se.getAsJsonObject(), "name"), "seqCateNum1", String.valueOf(root), "seqCateNum2", String.valueOf(midId), "seqCateNum3", String.valueOf(smallId)));
			}
		}
		// Items of the category at any depth below it, sorted by sortCondition.
		List<JsonObject> found = sorted(inCategory(id), r.get("sortCondition"));
		int rows = r.num("rowPerPage", 20);
		// page counts from 1: page 3 with 20 rows gives items 40 to 59; page 0 or below is clamped
		// to the start by slice.
		List<JsonObject> part = slice(found, (r.num("page", 1) - 1) * rows, rows);
		JsonObject o = ok("dispCategoryItemList", items(part));
		o.add("dispMCategoryList", m);
		o.add("dispSCategoryList", sub);
		o.addProperty("totalCount", found.size());
		return favo(o, r, codes(part));
	}

	private List<JsonObject> inCategory(int id) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject p : products.values()) {
			// A product is in the category when its own category or any ancestor is that id; a
			// category missing from parents ends the walk.
			for (int c = p.get("cate").getAsInt(); c != 0; c = parents.getOrDefault(c, 0)) {
				if (c == id) {
					list.add(p);
					break;
				}
			}
		}
		return list;
	}

	/** Items whose name, brand or category names hold every word of the keyword; with itemSearch=Y, the item of that code. */
	private List<JsonObject> search(Req r) {
		String kw = r.get("keyword").toLowerCase();
		List<JsonObject> list = new ArrayList<>();
		// An empty keyword returns at once, unsorted and uncounted.
		if (kw.isEmpty()) return list;
		for (JsonObject p : products.values()) {
			if (r.get("itemSearch").equals("Y")) {
				// Exact match of the item code against the lower-cased keyword, with no word
				// search.
				if (s(p, "itemCode").equals(kw)) list.add(p);
				continue;
			}
			StringBuilder text = new StringBuilder(s(p, "itemName") + " " + s(p, "itemCode"));
			JsonObject b = brandOf(p);
			if (b != null) text.append(' ').append(s(b, "name"));
			for (int c = p.get("cate").getAsInt(); c != 0; c = parents.getOrDefault(c, 0)) text.append(' ').append(s(cates.get(c), "name"));
			boolean all = true;
			// Every whitespace-separated word must occur somewhere in the lower-cased text: red
			// coat matches an item named Coat whose category chain includes Red.
			for (String word : kw.split("\\s+")) all &= text.toString().toLowerCase().contains(word);
			if (all) list.add(p);
		}
		return sorted(list, r.get("sortCondition"));
	}

	/** Sort by a condition name: price low/high (LOW, ASC, UP / HIGH, DESC, DOWN), NEW, popularity (POP, LIKE, FAVO, BEST), discount (SALE, DC); else catalogue order. */
	private List<JsonObject> sorted(List<JsonObject> list, String cond) {
		// Sorts the given list in place and returns it; the tests run in this order, so SALE_DESC
		// contains DESC and sorts by price high first. UP and DOWN must match exactly, an empty
		// condition keeps the order as passed, and the stable sort keeps that order among ties.
		// regDt values are compared as strings.
		String c = cond.toUpperCase();
		Comparator<JsonObject> price = Comparator.comparingInt(p -> p.get("salePrice").getAsInt());
		if (c.contains("LOW") || c.contains("ASC") || c.equals("UP")) list.sort(price);
		else if (c.contains("HIGH") || c.contains("DESC") || c.equals("DOWN")) list.sort(price.reversed());
		else if (c.contains("NEW")) list.sort(Comparator.comparing((JsonObject p) -> s(p, "regDt")).reversed());
		else if (c.contains("POP") || c.contains("LIKE") || c.contains("FAVO") || c.contains("BEST")) list.sort(Comparator.comparingInt(p -> -likes(s(p, "itemCode"))));
		else if (c.contains("SALE") || c.contains("DC")) list.sort(Comparator.comparingDouble(p -> -dc(p)));
		return list;
	}

	private JsonObject like(Req r) {
		// Needs a logged-in user; favoTp 01 is an item code, 02 a lookbook shop number, 03 a brand
		// key and 04 a TV key, and an unknown type or key gives NO_DATA.
		if (r.user == null) return fail("MSG_LOGIN_FAIL");
		String tp = r.get("favoTp"), key = r.get("favoKeyData");
		boolean known = tp.equals("01") ? products.containsKey(key) : tp.equals("02") ? lookbooks.containsKey(key)
				: tp.equals("03") ? brands.containsKey(key) : tp.equals("04") && tvs.containsKey(key);
		if (!known) return fail("NO_DATA");
		Set<String> mine = userLikes.computeIfAbsent(s(r.user, "id"), k -> new HashSet<>());
		boolean on = r.get("useYn").equals("1");
		// The count moves only when the user's set changes: at 7 a like gives 8, a second like
		// stays at 8, an unlike returns to 7; any useYn other than 1 unlikes.
		if (on ? mine.add(key) : mine.remove(key)) likeCounts.merge(key, on ? 1 : -1, Integer::sum);
		JsonObject o = ok();
		o.addProperty("favoCnt", likes(key));
		o.addProperty("useYn", on ? 1 : 0);
		return o;
	}

	private JsonObject lookbookMain(Req r) {
		List<JsonObject> rank = new ArrayList<>(lookbooks.values());
		// Ranking by likes, kept apart from the shown order so rnum stays the popularity rank.
		rank.sort(Comparator.comparingInt(l -> -likes(s(l, "seqShopNum"))));
		List<JsonObject> list = new ArrayList<>(rank);
		String sort = r.get("sortVal").toUpperCase();
		// NEW or 2 shows newest first; anything else keeps the popularity order.
		if (sort.contains("NEW") || sort.equals("2")) list.sort(Comparator.comparing((JsonObject l) -> s(l, "regDt")).reversed());
		int rows = r.num("rowPerPage", 20);
		List<JsonObject> part = slice(list, (r.num("page", 1) - 1) * rows, rows);
		JsonArray out = new JsonArray();
		List<String> keys = new ArrayList<>();
		for (JsonObject l : part) {
			int styles = 0;
			// styleCnt is the number of item codes over all pages.
			for (JsonElement pg : l.getAsJsonArray("pages")) styles += pg.getAsJsonObject().getAsJsonArray("items").size();
			JsonObject o = withImage(obj("seqShopNum", s(l, "seqShopNum"), "seqTempNum", s(l, "seqTempNum"), "seqTempCornerNum", s(l, "seqTempCornerNum"),
					"altDesc", s(l, "title"), "contsDesc", s(l, "desc"), "newYn", isNew(l) ? "Y" : "N", "styleCnt", styles,
					"rnum", rank.indexOf(l) + 1, "connectTgtAddr", s(l, "seqShopNum")), s(l, "image"));
			out.add(o);
			keys.add(s(l, "seqShopNum"));
		}
		return favo(ok("lookbookMainList", out), r, keys);
	}

	private JsonObject lookbookDetail(Req r) {
		JsonObject l = lookbooks.get(r.get("seqShopNum"));
		JsonArray pages = new JsonArray(), prdts = new JsonArray();
		if (l != null) {
			// The first entry (dispTgtCd 03) is the cover with the lookbook's own title, then one
			// 02 entry per page; products carry the corner number of their page.
			pages.add(obj("dispTgtCd", "03", "contsTitleNm", s(l, "title"), "contsDesc", s(l, "desc"), "seqShopNum", s(l, "seqShopNum"),
					"seqTempNum", s(l, "seqTempNum"), "seqTempCornerNum", s(l, "seqTempCornerNum")));
			for (JsonElement e : l.getAsJsonArray("pages")) {
				JsonObject pg = e.getAsJsonObject();
				pages.add(withImage(obj("dispTgtCd", "02", "contsTitleNm", s(pg, "title"), "contsDesc", s(pg, "desc"), "seqShopNum", s(l, "seqShopNum"),
						"seqTempNum", s(l, "seqTempNum"), "seqTempCornerNum", s(pg, "seqTempCornerNum")), s(pg, "image")));
				for (JsonElement code : pg.getAsJsonArray("items")) {
					JsonObject p = products.get(code.getAsString());
					prdts.add(obj("seqTempCornerNum", s(pg, "seqTempCornerNum"), "seqShopNum", s(l, "seqShopNum"), "itemCode", s(p, "itemCode"),
							"sitemCode", sitem(p), "dpiYn", dpi(p) ? "Y" : "N", "itemName", s(p, "itemName")));
				}
			}
		}
		// An unknown lookbook gives empty lists, still a success, and no like keys.
		JsonObject o = ok("lookbookDetailList", pages);
		o.add("lookbookDetailPrdtList", prdts);
		return favo(o, r, l == null ? List.of() : List.of(s(l, "seqShopNum")));
	}

	/** commTp=01 comments on a lookbook: with commCont it adds one, with commSeq it deletes the user's own. */
	private JsonObject comment(Req r) {
		if (r.user == null) return fail("needLogin");
		if (!r.get("commTp").equals("01")) return fail("BAD_TYPE");
		// Deletion searches every lookbook; only the comment's own custNo may delete it, and
		// returning right after the removal means the loop never iterates the changed list again.
		if (!r.get("commSeq").isEmpty()) {
			for (List<JsonObject> list : comments.values()) {
				for (JsonObject c : list) {
					if (s(c, "commSeq").equals(r.get("commSeq"))) {
						if (!s(c, "custNo").equals(s(r.user, "custNo"))) return fail("NO_AUTH");
						list.remove(c);
						return ok();
					}
				}
			}
			return fail("NO_DATA");
		}
		String text = r.get("commCont");
		List<JsonObject> list = comments.get(r.get("seqShopNum"));
		// Adding needs a known lookbook and non-empty text free of banned words.
		if (list == null || text.isEmpty()) return fail("NO_DATA");
		if (banned(text)) return fail("BANNED_WORD");
		// Time in the server's local zone; the comment goes to the front, matching the
		// newest-first order.
		JsonObject c = obj("custNo", s(r.user, "custNo"), "insId", s(r.user, "id"), "commCont", text,
				"insDt", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "commSeq", String.valueOf(++commSeq));
		list.add(0, c);
		JsonObject o = ok();
		o.addProperty("commSeq", s(c, "commSeq"));
		return o;
	}

	private boolean banned(String text) {
		// Case-insensitive substring test: a banned word spam also blocks Spammy.
		String t = text.toLowerCase();
		for (JsonElement w : cat.getAsJsonArray("bannedWords")) if (t.contains(w.getAsString().toLowerCase())) return true;
		return false;
	}

	/** One item's detail; the next item is the one after it in the list it was opened from (lookbook page, brand, search or category). */
	private JsonObject itemInfo(String code, Req r) {
		JsonObject p = products.get(code.trim());
		if (p == null) return fail("NO_DATA");
		// Fallback when nothing below applies: the whole catalogue in order.
		List<JsonObject> context = new ArrayList<>(products.values());
		JsonObject b = brands.get(r.get("seqShopNum") + "|" + r.get("seqTempNum") + "|" + r.get("seqTempCornerNum"));
		JsonObject l = lookbooks.get(r.get("seqShopNum"));
		// Precedence: a lookbook found by seqShopNum, then a brand by the three-part key, then a
		// keyword search, then a category.
		if (l != null) {
			context.clear();
			// Only the page whose corner number matches, or every page when none is given.
			for (JsonElement e : l.getAsJsonArray("pages"))
				if (s(e.getAsJsonObject(), "seqTempCornerNum").equals(r.get("seqTempCornerNum")) || r.get("seqTempCornerNum").isEmpty())
					for (JsonElement c : e.getAsJsonObject().getAsJsonArray("items")) context.add(products.get(c.getAsString()));
		} else if (b != null) {
			context = brandItems(b);
		} else if (!r.get("keyword").isEmpty()) {
			context = search(r);
		} else {
			// Tries the deepest level first; the first value that parses wins even if the category
			// is unknown, which leaves the list empty.
			for (String n : new String[] {"seqCateNum3", "seqCateNum2", "seqCateNum1"}) {
				try {
					context = sorted(inCategory(Integer.parseInt(r.get(n))), r.get("sortCondition"));
					break;
				} catch (NumberFormatException e) {
					// not given (or "null"): try the level above
				}
			}
		}
		// -1 when the item is not in the list, so both neighbours come out empty.
		int at = context.indexOf(p);
		String s = sitem(p);
		// dcRate to one decimal: custPrice 30000 and salePrice 25000 give 16.666, shown as 16.7.
		JsonObject info = obj("itemCode", s(p, "itemCode"), "itemName", s(p, "itemName"), "salePrice", s(p, "salePrice"),
				"custPrice", s(p, "custPrice"), "dcRate", Math.round(dc(p) * 10) / 10.0, "newItemYn", isNew(p) ? "Y" : "N", "dpiYn", dpi(p) ? "Y" : "N");
		JsonArray imgs = new JsonArray();
		// A direct-purchase item's image is its sitem URL as it stands; other items get the built
		// path.
		imgs.add(dpi(p) ? s : "http://image1.shop.example" + imagePath(s));
		// The second image is the same path with L.jpg replaced by _2.jpg.
		imgs.add("http://image1.shop.example" + imagePath(s(p, "itemCode")).replace("L.jpg", "_2.jpg"));
		JsonArray videos = new JsonArray(), gifts = new JsonArray();
		// Any "video" member, whatever its value, gives one video entry.
		if (p.has("video")) videos.add(obj("explainNote", "http://m.shop.example/item_video/" + s(p, "itemCode") + ".mp4"));
		if (p.has("gifts")) for (JsonElement g : p.getAsJsonArray("gifts")) gifts.add(obj("giftNm", g.getAsString()));
		JsonObject o = ok("itemInfo", info);
		o.add("imgFileList", imgs);
		o.add("itemVideoList", videos);
		// With the list A, B, C: B gets A before and C after; A gets nothing before and B after.
		o.add("beforeNextInfo", obj("beforeItemCode", at > 0 ? s(context.get(at - 1), "itemCode") : "",
				"nextItemCode", at >= 0 && at + 1 < context.size() ? s(context.get(at + 1), "itemCode") : ""));
		o.add("giftList", gifts);
		return favo(o, r, List.of(s(p, "itemCode")));
	}

	/** Brands sorted by sortVal (1 recommended = catalogue order, 2 popularity, 3 newest), each with its items. */
	private JsonObject brandList(Req r) {
		List<JsonObject> list = new ArrayList<>(brands.values());
		// sortVal 2 sorts by likes, 3 by regDt newest first; any other value keeps catalogue
		// order.
		if (r.get("sortVal").equals("2")) list.sort(Comparator.comparingInt(b -> -likes(key(b))));
		if (r.get("sortVal").equals("3")) list.sort(Comparator.comparing((JsonObject b) -> s(b, "regDt")).reversed());
		JsonArray heads = new JsonArray(), items = new JsonArray();
		for (JsonObject b : list) {
			// Heads use tgt 52 and item entries 4, as in the home feed; every item of every brand
			// is listed, with no paging.
			JsonObject h = ids(b, 52);
			h.addProperty("altDesc", s(b, "name"));
			h.addProperty("contsDesc", s(b, "desc"));
			h.addProperty("sticker", s(b, "sticker"));
			heads.add(liked(withImage(h, s(b, "image")), r, key(b)));
			for (JsonObject p : brandItems(b)) {
				JsonObject i = ids(b, 4);
				i.addProperty("itemCode", s(p, "itemCode"));
				// sitemCode is the plain code here even for direct-purchase items, unlike items(),
				// which uses sitem.
				i.addProperty("sitemCode", s(p, "itemCode"));
				items.add(i);
			}
		}
		JsonObject o = ok("brandHeaderList", heads);
		o.add("brandItemList", items);
		return o;
	}

	/** A brand's items: sortVal 1 popularity, 2 newest, 3 price (priceSort up or down); pages of rowPerPage (20). The app builds image paths from sitemCode: a plain code. */
	private JsonObject brandDetail(Req r) {
		JsonObject b = brands.get(r.get("seqShopNum") + "|" + r.get("seqTempNum") + "|" + r.get("seqTempCornerNum"));
		if (b == null) return fail("NO_DATA");
		String sort = r.get("sortVal");
		// sortVal 1 maps to POP, 2 to NEW, 3 passes priceSort straight to sorted(); any other
		// value keeps catalogue order.
		List<JsonObject> list = sorted(brandItems(b), sort.equals("1") ? "POP" : sort.equals("2") ? "NEW" : sort.equals("3") ? r.get("priceSort") : "");
		// page 2 with 20 rows starts at 20, so rnum runs from 21.
		int rows = r.num("rowPerPage", 20), first = (r.num("page", 1) - 1) * rows;
		List<JsonObject> part = slice(list, first, rows);
		JsonArray out = new JsonArray();
		for (int i = 0; i < part.size(); i++) {
			JsonObject p = part.get(i), o = ids(b, 4);
			String path = imagePath(s(p, "itemCode"));
			o.addProperty("brandCode", s(b, "seqTempCornerNum"));
			o.addProperty("brandName", s(b, "name"));
			// The path up to and including the last slash, and the file name after it.
			o.addProperty("contsPathNm", path.substring(0, path.lastIndexOf('/') + 1));
			o.addProperty("contsFileNm", path.substring(path.lastIndexOf('/') + 1));
			o.addProperty("contsTitleNm", s(p, "itemName"));
			o.addProperty("itemCode", s(p, "itemCode"));
			o.addProperty("sitemCode", s(p, "itemCode"));
			o.addProperty("itemName", s(p, "itemName"));
			o.addProperty("itemPrice", s(p, "salePrice"));
			o.addProperty("salePrice", s(p, "salePrice"));
			o.addProperty("custPrice", s(p, "custPrice"));
			// dispContsNum, dispPriOrder and rnum are 1-based positions over all pages.
			o.addProperty("dispContsNum", String.valueOf(first + i + 1));
			o.addProperty("dispPriOrder", String.valueOf(first + i + 1));
			o.addProperty("rnum", first + i + 1);
			o.addProperty("setNum", "0");
			out.add(o);
		}
		return favo(ok("brandList", out), r, codes(part));
	}

	private List<JsonObject> brandItems(JsonObject b) {
		List<JsonObject> list = new ArrayList<>();
		// A product belongs to the brand when its "brand" equals the brand's seqTempCornerNum.
		for (JsonObject p : products.values()) if (s(p, "brand").equals(s(b, "seqTempCornerNum"))) list.add(p);
		return list;
	}

	/** The home feed: the items in catalogue order, after every third a lookbook, a TV banner and a brand in turn; paged. */
	private JsonObject mainProduct(Req r) {
		List<JsonObject> feed = new ArrayList<>();
		List<List<JsonObject>> extras = List.of(new ArrayList<>(lookbooks.values()), new ArrayList<>(tvs.values()), new ArrayList<>(brands.values()));
		// seqTempCornerTgtNum for the three extra kinds, indexed like extras.
		int[] types = {5, 6, 52};
		int n = 0, turn = 0;
		List<String> keys = new ArrayList<>();
		for (JsonObject p : products.values()) {
			// tgt 46 for a direct-purchase item and 4 otherwise; the empty ids tell product
			// entries apart.
			JsonObject o = obj("seqTempCornerTgtNum", dpi(p) ? 46 : 4, "itemCode", s(p, "itemCode"), "itemName", s(p, "itemName"), "sitemCode", sitem(p),
					"salePrice", s(p, "salePrice"), "custPrice", s(p, "custPrice"), "seqShopNum", "", "seqTempNum", "", "seqTempCornerNum", "");
			if (dpi(p)) o.addProperty("contsPathNm", sitem(p));
			feed.add(o);
			keys.add(s(p, "itemCode"));
			// After the 3rd, 6th and 9th product come lookbook 0, TV 0 and brand 0, then lookbook
			// 1 and so on: turn % 3 picks the kind, turn / 3 the entry, at most 12 inserts. A pool
			// too short skips its slot, but turn still moves on.
			if (++n % 3 == 0 && turn < 3 * 4) {
				List<JsonObject> pool = extras.get(turn % 3);
				if (turn / 3 < pool.size()) {
					JsonObject x = pool.get(turn / 3), e = withImage(ids(x, types[turn % 3]), s(x, "image"));
					e.addProperty("altDesc", x.has("title") ? s(x, "title") : s(x, "name"));
					e.addProperty("sitemCode", "");
					feed.add(e);
					// Lookbook keys are shop numbers and the others three-part keys, matching
					// likeCounts.
					keys.add(turn % 3 == 0 ? s(x, "seqShopNum") : key(x));
				}
				turn++;
			}
		}
		int rows = r.num("rowPerPage", 20), first = (r.num("page", 1) - 1) * rows;
		JsonArray out = new JsonArray();
		for (JsonObject o : slice(feed, first, rows)) out.add(o);
		// One key is added per feed entry, so slicing keys with the same range keeps the like
		// lists aligned with the page.
		return favo(ok("dispOmsList", out), r, slice(keys, first, rows));
	}

	// ---------------------------------------------------------------- web pages

	private String page(Req r) {
		String path = r.path, who = r.user == null ? "not logged in" : "logged in as " + s(r.user, "id");
		StringBuilder body = new StringBuilder("<p>" + who + "</p>");
		// Trailing slashes are dropped before the last segment is taken: /mall/main.htm/ gives
		// main, an empty path gives index.
		String name = path.replaceAll("/+$", "");
		name = name.isEmpty() ? "index" : name.substring(name.lastIndexOf('/') + 1).replace(".htm", "");
		if (path.startsWith("/mall/svc/products/category/")) {
			String[] segs = path.split("/");
			try {
				int id = Integer.parseInt(segs[segs.length - 1]);
				// An unknown id shows the id itself as the name; a non-numeric last segment gives
				// the title Category.
				name = "Category " + s(cates.getOrDefault(id, obj("name", String.valueOf(id))), "name");
				for (JsonObject p : sorted(inCategory(id), r.get("sortCondition"))) body.append(line(p));
			} catch (NumberFormatException e) {
				name = "Category";
			}
		} else if (path.matches("/mall/svc/disp/item(Info|Detail|OptionInfo|Video)/.*")) {
			JsonObject p = products.get(name);
			body.append(p == null ? "<p>no such item</p>" : line(p));
			// The fifth split part names the page kind: /mall/svc/disp/itemInfo/X splits into "",
			// mall, svc, disp, itemInfo, X, so the title is itemInfo X.
			name = path.split("/")[4] + " " + name;
		} else if (path.endsWith("/order/cart.htm") && r.user != null) {
			for (JsonElement c : r.user.getAsJsonArray("cart")) body.append(line(products.get(c.getAsString())));
		} else if (path.endsWith("/letter/letterList.htm") && r.user != null) {
			for (JsonElement c : r.user.getAsJsonArray("letters")) body.append("<p>").append(esc(c.getAsString())).append("</p>");
		} else if (path.startsWith("/oss/")) {
			String cust = r.get("oss_cust_id");
			// The app sends code = MD5 of the customer id followed by the auth code, in lower-case hex.
			String code = authCodes.containsKey(cust) ? md5(cust + authCodes.get(cust)) : null;
			body.append("<p>partner customer ").append(esc(cust)).append(code == null ? ", no auth code" : code.equals(r.get("code")) ? ", code accepted" : ", code refused")
					.append(", goes to ").append(esc(r.get("return_url"))).append("</p>");
		}
		return html(name, body.toString());
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			// Two lower-case hex digits per byte, 32 characters in all, the form the partner page
			// compares with code.
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes(text))) hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String line(JsonObject p) {
		return "<p>" + esc(s(p, "itemCode")) + " " + esc(s(p, "itemName")) + " " + s(p, "salePrice") + "</p>";
	}

	/**
	 * Only the title is escaped here; callers escape what they put in the body.
	 */
	private static String html(String title, String... body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>"
				+ String.join("", body) + "</body></html>";
	}

	private static String esc(String s) {
		// & is replaced first so the entities added after it are not escaped again: < becomes
		// &lt;, not &amp;lt;.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- helpers

	private static String s(JsonObject o, String name) {
		// A missing or JSON null member gives ""; a number comes back as its text, so salePrice
		// 12000 gives 12000.
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/**
	 * Alternating name and value: obj("a", 1, "b", "x") gives {"a":1,"b":"x"}. Numbers and
	 * booleans keep their JSON type, JSON elements are nested, anything else goes through
	 * String.valueOf.
	 */
	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v instanceof Number) o.addProperty(k, (Number) v);
			else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
			else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
			else o.addProperty(k, String.valueOf(v));
		}
		return o;
	}

	private static JsonObject ok(Object... kv) {
		JsonObject o = obj(kv);
		// Added after the pairs, so a bare ok() gives just {"success":true}.
		o.addProperty("success", true);
		return o;
	}

	private static JsonObject fail(String errCode) {
		return obj("success", false, "errCode", errCode);
	}

	private static String key(JsonObject o) {
		// Brand and TV entries are keyed by this joined form; a missing part leaves an empty
		// field, as in 12||.
		return s(o, "seqShopNum") + "|" + s(o, "seqTempNum") + "|" + s(o, "seqTempCornerNum");
	}

	/**
	 * tgt is written as seqTempCornerTgtNum; callers pass 4 for products (46 for direct purchase),
	 * 5 for lookbooks, 6 for TV and 52 for brands.
	 */
	private static JsonObject ids(JsonObject o, int tgt) {
		return obj("seqShopNum", s(o, "seqShopNum"), "seqTempNum", s(o, "seqTempNum"), "seqTempCornerNum", s(o, "seqTempCornerNum"), "seqTempCornerTgtNum", tgt);
	}

	private static JsonObject withImage(JsonObject o, String image) {
		// The path keeps its trailing slash; an image with no slash gives an empty path and the
		// whole string as file name.
		int cut = image.lastIndexOf('/') + 1;
		o.addProperty("contsPathNm", image.substring(0, cut));
		o.addProperty("contsFileNm", image.substring(cut));
		return o;
	}

	private JsonObject liked(JsonObject o, Req r, String key) {
		// Count as a string and Y or N here, while favo() writes a number and 1 or 0.
		o.addProperty("favoCnt", String.valueOf(likes(key)));
		o.addProperty("favoYn", r.user != null && userLikes.getOrDefault(s(r.user, "id"), Set.of()).contains(key) ? "Y" : "N");
		return o;
	}

	/** toFavoLogCntList (every key's count) and toFavoCustLogList (the user's state per key; empty when logged out). */
	private JsonObject favo(JsonObject o, Req r, Collection<String> keys) {
		JsonArray cnt = new JsonArray(), cust = new JsonArray();
		// null when logged out, so the per-user list stays empty; a repeated key is listed twice.
		Set<String> mine = r.user == null ? null : userLikes.getOrDefault(s(r.user, "id"), Set.of());
		for (String k : keys) {
			cnt.add(obj("favoKeyData", k, "favoKeyDataCnt", likes(k)));
			if (mine != null) cust.add(obj("favoKeyData", k, "useYn", mine.contains(k) ? 1 : 0));
		}
		o.add("toFavoLogCntList", cnt);
		o.add("toFavoCustLogList", cust);
		return o;
	}

	private int likes(String key) {
		// Keys never seeded or liked count 0.
		return likeCounts.getOrDefault(key, 0);
	}

	private JsonArray items(List<JsonObject> list) {
		// The summary shape shared by search, category lists and hot deals.
		JsonArray a = new JsonArray();
		for (JsonObject p : list) a.add(obj("itemCode", s(p, "itemCode"), "sitemCode", sitem(p), "itemName", s(p, "itemName"),
				"salePrice", s(p, "salePrice"), "custPrice", s(p, "custPrice"), "dpiYn", dpi(p) ? "Y" : "N"));
		return a;
	}

	private static List<String> codes(List<JsonObject> list) {
		List<String> c = new ArrayList<>();
		for (JsonObject p : list) c.add(s(p, "itemCode"));
		return c;
	}

	private static <T> List<T> slice(List<T> list, int from, int count) {
		from = Math.max(0, from);
		// A negative start is clamped to 0; a start past the end or a count of 0 or less gives an
		// empty list, otherwise a subList view: size 45, start 40, count 20 gives items 40 to 44.
		return from >= list.size() || count <= 0 ? List.of() : list.subList(from, Math.min(list.size(), from + count));
	}

	private JsonObject brandOf(JsonObject p) {
		// The first brand in catalogue order with that corner number; null leaves the brand name
		// out of the search text.
		for (JsonObject b : brands.values()) if (s(b, "seqTempCornerNum").equals(s(p, "brand"))) return b;
		return null;
	}

	private static boolean dpi(JsonObject p) {
		// A missing "dpi" counts as false.
		return p.has("dpi") && p.get("dpi").getAsBoolean();
	}

	/** Image code: the item code, or for a direct-purchase item the partner's full image URL. */
	private static String sitem(JsonObject p) {
		return dpi(p) ? "http://image1.shop.example/dpi/" + s(p, "itemCode") + ".jpg" : s(p, "itemCode");
	}

	private static String imagePath(String s) {
		// The first six characters become three folders: 123456789 gives
		// /item_images/item/12/34/56/123456789L.jpg; a code shorter than six characters throws.
		return "/item_images/item/" + s.substring(0, 2) + "/" + s.substring(2, 4) + "/" + s.substring(4, 6) + "/" + s + "L.jpg";
	}

	private static double dc(JsonObject p) {
		int cust = p.get("custPrice").getAsInt();
		// Percent off the list price; custPrice 40000 and salePrice 30000 give 25.0, and a
		// custPrice of 0 gives 0 instead of dividing by zero.
		return cust == 0 ? 0 : 100.0 * (cust - p.get("salePrice").getAsInt()) / cust;
	}

	private boolean isNew(JsonObject o) {
		// Plain string comparison of regDt against the catalogue's newSince.
		return s(o, "regDt").compareTo(s(cat, "newSince")) >= 0;
	}

	/** A 48x48 PNG of one colour (from the path) inside a grey frame. */
	static byte[] png(int seed) throws IOException {
		// Setting the high bit of each channel keeps every channel between 128 and 255, so the
		// fill is light; the frame is the grey 0x808080.
		int w = 48, rgb = (seed & 0x7f7f7f) | 0x808080;
		// Each of the 48 rows is one filter byte, left 0 for no filter, plus 3 bytes per pixel: 48
		// × 145 = 6960 bytes.
		byte[] raw = new byte[w * (1 + w * 3)];
		for (int y = 0; y < w; y++) {
			for (int x = 0; x < w; x++) {
				// Two pixels on each edge form the frame; the byte offset skips the row's filter
				// byte, so pixel (1, 0) starts at 145 + 1 + 3 = 149.
				int c = x < 2 || y < 2 || x >= w - 2 || y >= w - 2 ? 0x808080 : rgb, i = y * (1 + w * 3) + 1 + x * 3;
				raw[i] = (byte) (c >> 16);
				raw[i + 1] = (byte) (c >> 8);
				raw[i + 2] = (byte) c;
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		// DeflaterOutputStream writes a zlib stream, the format IDAT data needs.
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		// Width, height, bit depth 8, colour type 2 for RGB, then compression, filter and
		// interlace methods all 0.
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		// The CRC covers the type and the data but not the length, as the PNG standard requires.
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
