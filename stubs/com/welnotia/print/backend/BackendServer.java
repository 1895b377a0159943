// Stand-in for the print service's backend, which can't be had: a small HTTP server on 127.0.0.1
// that serves every /app/... call the app makes (whatever the host), and the images, files, pages
// and update package its answers name. State lives in memory, seeded from data.json beside it.
package com.welnotia.print.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class BackendServer {
	/** Success status of the envelope; a status above 2000 is a business failure. */
	public static final int OK = 2000;
	private static BackendServer running;

	final BackendState st = new BackendState();
	private final Map<String, Api> routes = new HashMap<>();
	private final HttpServer http;
	private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r, "backend-stand-in");
		t.setDaemon(true);
		return t;
	});

	interface Api {
		JsonObject call(Req r) throws Fail;
	}

	private BackendServer(int port) throws IOException {
		new AccountCalls(st).register(routes);
		new PrintCalls(st).register(routes);
		new ShopCalls(st).register(routes);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts a server with fresh state (stopping one already running); 0 = a free port. Returns the port. */
	public static synchronized int start(int port) {
		stop();
		try {
			running = new BackendServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return getPort();
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running.pool.shutdownNow();
			running = null;
		}
	}

	public static synchronized int getPort() {
		return running == null ? -1 : running.http.getAddress().getPort();
	}

	public static String baseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** The last captcha sent to a phone (any type), or null. */
	public static String lastCaptcha(String phone) {
		BackendServer s = running;
		if (s == null) return null;
		synchronized (s.st) {
			return s.st.lastCaptcha.get(phone);
		}
	}

	/** The live data tree (stores, update info, products ...): a run or test may change it. */
	public static JsonObject data() {
		return running.st.data;
	}

	/** Reports the newest Alipay/WeChat payment as paid, as the payment provider's notice would. */
	public static boolean completeLastPay() {
		BackendServer s = running;
		synchronized (s.st) {
			BackendState.Trade last = null;
			for (BackendState.Trade t : s.st.trades.values()) if (!t.paid) last = t;
			return last != null && s.complete(last.no);
		}
	}

	/** A user's account as the app's login data (balance, points, team ...), or null. */
	public static JsonObject account(String phone) {
		BackendServer s = running;
		synchronized (s.st) {
			BackendState.User u = s.st.byPhone(phone);
			return u == null ? null : s.st.loginJson(u, new Req(s.st, "GET", "/", "", baseUrl()));
		}
	}

	/** The push channels uploaded so far, each as "userId:channel" ("channel" when logged out). */
	public static List<String> channels() {
		BackendServer s = running;
		synchronized (s.st) {
			return new ArrayList<>(s.st.channels);
		}
	}

	private boolean complete(String tradeNo) {
		BackendState.Trade t = st.trades.get(tradeNo);
		if (t == null || t.paid) return false;
		t.paid = true;
		t.effect.run();
		return true;
	}

	public static void main(String[] args) {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend stand-in listening on http://127.0.0.1:" + port);
	}

	// ---- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			Req r = new Req(st, ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
					"http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort()));
			r.parse(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			Matcher m = Pattern.compile("(?:^|;\\s*)token=([^;]+)").matcher(cookie == null ? "" : cookie);
			String token = m.find() ? m.group(1) : r.s("token");
			byte[] body;
			String type = "application/json; charset=utf-8";
			int code = 200;
			synchronized (st) {
				Integer uid = token == null ? null : st.sessions.get(token);
				r.token = uid == null ? null : token;
				r.user = uid == null ? null : st.users.get(uid);
				String path = r.path.replaceAll("/+$", "");
				if (path.contains("/app/")) {
					Api api = routes.get(path.substring(path.indexOf("/app/")));
					JsonObject env;
					try {
						env = api == null ? fail(4004, "No such call: " + path).env() : api.call(r);
					} catch (Fail f) {
						env = f.env();
					}
					if (api == null) code = 404;
					body = env.toString().getBytes(StandardCharsets.UTF_8);
				} else if (path.startsWith("/notify/pay")) {
					// Alipay and WeChat Pay send notices in their own formats; here a request that
					// names the trade number in trade marks it paid, and complete runs the trade's
					// effect only the first time.
					body = ok(complete(r.s("trade", ""))).toString().getBytes(StandardCharsets.UTF_8);
				} else {
					String[] t = new String[1];
					body = content(r, path, t);
					if (body == null) {
						code = 404;
						body = new byte[0];
					} else {
						type = t[0];
					}
				}
			}
			for (String c : r.cookies) ex.getResponseHeaders().add("Set-Cookie", c);
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			if (body.length > 0) try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** Files, images, preview pages, H5 pages and the update package named in the answers. */
	private byte[] content(Req r, String path, String[] type) {
		Matcher size = Pattern.compile("imageView/s/(\\d+)x(\\d+)").matcher(r.query == null ? "" : r.query);
		int w = 0, h = 0;
		if (size.find()) {
			w = Integer.parseInt(size.group(1));
			h = Integer.parseInt(size.group(2));
		}
		String[] seg = path.split("/");
		type[0] = "image/png";
		if (path.startsWith("/upload/")) {
			String key = path.substring(8);
			byte[] up = st.uploads.get(key);
			if (up != null) return scaled(up, w, h, type);
			return image(w > 0 ? w : 240, h > 0 ? h : 240, key.hashCode(), null, "png");
		}
		if (path.startsWith("/file/") && seg.length > 2) {
			BackendState.FileRec f = st.files.get(parseInt(seg[2]));
			if (f == null) return null;
			type[0] = f.type == 6 ? "application/pdf" : f.type == 7 ? "text/plain; charset=utf-8" : "application/octet-stream";
			byte[] b = st.blobs.get(f.md5);
			return f.type >= 8 ? scaled(b, w, h, type) : b;
		}
		Matcher p = Pattern.compile("/preview/([fl])(\\d+)(?:-(\\d+))?\\.jpg").matcher(path);
		if (p.matches()) {
			int id = parseInt(p.group(2)), page = p.group(3) == null ? 0 : parseInt(p.group(3));
			String text = null;
			int pages;
			if (p.group(1).equals("f")) {
				BackendState.FileRec f = st.files.get(id);
				if (f == null) return null;
				if (f.type == 7) text = new String(st.blobs.get(f.md5), StandardCharsets.UTF_8);
				pages = f.pages;
			} else {
				JsonObject d = BackendState.find(st.data.getAsJsonObject("library").getAsJsonArray("documents"), id);
				if (d == null) return null;
				pages = BackendState.num(d, "pages");
			}
			if (page >= pages) return null;
			String lines = null;
			if (text != null) {
				String[] all = text.split("\n", -1);
				lines = String.join("\n", Arrays.copyOfRange(all, Math.min(all.length, page * 40), Math.min(all.length, page * 40 + 40)));
			}
			type[0] = "image/jpeg";
			// The preview is drawn, not rendered from the document: for a text file one grey bar
			// per line, up to 40 a page, follows the line lengths, and other files get bars of
			// random length seeded by id and page.
			return image(w > 0 ? w : 480, h > 0 ? h : 680, id * 131 + page, lines == null ? "" : lines, "jpg");
		}
		if (path.startsWith("/download/") && path.endsWith(".apk")) {
			type[0] = "application/vnd.android.package-archive";
			// The update package is random bytes of the apkSize the data names, seeded by the path
			// so repeated downloads match; unlike a real update it is no installable APK.
			byte[] b = new byte[BackendState.num(st.data.getAsJsonObject("update"), "apkSize")];
			new Random(path.hashCode()).nextBytes(b);
			return b;
		}
		if (path.startsWith("/h5/") && seg.length == 3) {
			JsonObject page = st.data.getAsJsonObject("h5").getAsJsonObject(seg[2]);
			if (page == null) return null;
			// H5 pages are built from the title and body in the data file, plus a price list for
			// page 7, instead of the service's own web pages.
			type[0] = "text/html; charset=utf-8";
			String title = esc(BackendState.str(page, "title"));
			StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(title)
					.append("</title></head><body><h1>").append(title).append("</h1><p>").append(esc(BackendState.str(page, "body"))).append("</p>");
			if (r.user != null) html.append("<p>").append(esc(r.user.nickname)).append("</p>");
			JsonObject store = seg[2].equals("7") ? st.store(parseInt(r.s("para", "0"))) : null;
			if (store != null) for (JsonElement e : st.plans(store)) { // a print point's price list
				JsonObject plan = e.getAsJsonObject();
				html.append("<p>").append(st.data.getAsJsonArray("paperNames").get(BackendState.num(plan, "type")).getAsString())
						.append(BackendState.num(plan, "color") == 1 ? " colour" : " black and white")
						.append(BackendState.num(plan, "sidedType") == 1 ? ", two-sided: " : ", one-sided: ").append(plan.get("priceF")).append("</p>");
			}
			if (r.s("code") != null) html.append("<p>Code: ").append(esc(r.s("code"))).append("</p>");
			if (page.has("share")) {
				JsonObject share = o("clickUrl", r.url(path), "title", BackendState.str(page, "title"), "img", r.url("/upload/share.png"),
						"content", BackendState.str(page, "body"), "isTask", true);
				html.append("<button onclick='H5CALLCLIENT.callClient(1, JSON.stringify(").append(esc(share.toString()).replace("'", "&#39;"))
						.append("))'>Share</button>");
			}
			return html.append("<button onclick='H5CALLCLIENT.callClient(3,\"\")'>Close</button></body></html>").toString().getBytes(StandardCharsets.UTF_8);
		}
		return null;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A plain generated image: a page with bars for text lines (lines given), else a solid tile. */
	static byte[] image(int w, int h, int seed, String lines, String format) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Random rnd = new Random(seed);
		if (lines != null) {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, w, h);
			g.setColor(Color.GRAY);
			String[] text = lines.isEmpty() ? null : lines.split("\n", -1);
			int step = Math.max(2, h / 44), width = w * 8 / 10;
			for (int i = 0; i < 40; i++) {
				int len = text == null ? width * (50 + rnd.nextInt(51)) / 100 : (i < text.length ? Math.min(width, text[i].length() * width / 70) : 0);
				g.fillRect(w / 10, h / 20 + i * step, len, Math.max(1, step / 2));
			}
		} else {
			Color c = Color.getHSBColor((seed & 0xff) / 255f, 0.45f, 0.85f);
			g.setColor(c);
			g.fillRect(0, 0, w, h);
			g.setColor(c.darker());
			g.fillRect(w / 4, h / 4, w / 2, h / 2);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, format, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** Scales an image to fit w x h (the imageView query), or returns it unchanged. */
	private static byte[] scaled(byte[] b, int w, int h, String[] type) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(b));
			if (src == null) return b;
			type[0] = "image/jpeg";
			double k = w <= 0 ? 1 : Math.min(1, Math.min((double) w / src.getWidth(), (double) h / src.getHeight()));
			int sw = Math.max(1, (int) (src.getWidth() * k)), sh = Math.max(1, (int) (src.getHeight() * k));
			BufferedImage out = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = out.createGraphics();
			g.drawImage(src, 0, 0, sw, sh, null);
			g.dispose();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(out, "jpg", bytes);
			return bytes.toByteArray();
		} catch (IOException e) {
			return b;
		}
	}

	static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// ---- requests and answers

	/** One request: its parameters (query, form, multipart or JSON body), files and session. */
	static final class Req {
		final BackendState st;
		final String method, path, query, base;
		final Map<String, String> p = new HashMap<>();
		final Map<String, Part> files = new HashMap<>();
		final List<String> cookies = new ArrayList<>();
		String token;
		BackendState.User user;

		Req(BackendState st, String method, String path, String query, String base) {
			this.st = st;
			this.method = method;
			this.path = path;
			this.query = query;
			this.base = base;
		}

		void parse(String contentType, byte[] body) {
			form(query);
			String ct = contentType == null ? "" : contentType.toLowerCase();
			if (ct.startsWith("multipart/")) {
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
				if (m.find()) multipart(body, ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1));
			} else if (ct.contains("json") && body.length > 0) {
				for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
					p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
			} else {
				form(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void form(String s) {
			if (s == null || s.isEmpty()) return;
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				if (eq <= 0) continue;
				put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}

		private void put(String key, String value) {
			key = key.replaceAll("\\[.*]$", "");
			p.merge(key, value, (a, b) -> a + "," + b);
		}

		private void multipart(byte[] body, byte[] delim) {
			int pos = indexOf(body, delim, 0);
			byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 >= body.length || body[start] == '-') return;
				start += 2;
				int next = indexOf(body, delim, start), head = indexOf(body, crlf2, start);
				if (next < 0 || head < 0 || head > next) return;
				String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
				if (name.find()) {
					if (file.find()) files.put(name.group(1), new Part(file.group(1), content));
					else put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
				pos = next;
			}
		}

		private static int indexOf(byte[] b, byte[] t, int from) {
			outer:
			for (int i = from; i <= b.length - t.length; i++) {
				for (int j = 0; j < t.length; j++) if (b[i + j] != t[j]) continue outer;
				return i;
			}
			return -1;
		}

		String s(String k) {
			String v = p.get(k);
			return v == null || v.equals("null") ? null : v;
		}

		String s(String k, String def) {
			String v = s(k);
			return v == null ? def : v;
		}

		double d(String k, double def) {
			try {
				return Double.parseDouble(s(k).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}

		int i(String k, int def) {
			return (int) d(k, def);
		}

		long l(String k, long def) {
			try {
				return Long.parseLong(s(k).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}

		/** The reference point for distances: lat/lng when sent, else the data file's origin. */
		double lat(JsonObject origin) {
			return d("lat", origin.get("lat").getAsDouble());
		}

		double lng(JsonObject origin) {
			return d("lng", origin.get("lng").getAsDouble());
		}

		BackendState.User need() throws Fail {
			if (user == null) throw fail(4000, "Please log in first");
			return user;
		}

		/** Absolute URL on this server for a path the data names (URLs pass unchanged). */
		String url(String path) {
			if (path == null || path.isEmpty() || path.startsWith("http")) return path == null ? "" : path;
			return base + (path.startsWith("/") ? "" : "/") + path;
		}
	}

	static final class Part {
		final String filename;
		final byte[] data;

		Part(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	/** A business failure: status above 2000 with errorMsg (and any extra top-level fields). */
	static final class Fail extends Exception {
		final int code;
		final JsonObject extra = new JsonObject();

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}

		Fail with(String k, Object v) {
			extra.add(k, json(v));
			return this;
		}

		JsonObject env() {
			JsonObject j = o("status", code, "errorMsg", getMessage(), "data", null);
			for (Map.Entry<String, JsonElement> e : extra.entrySet()) j.add(e.getKey(), e.getValue());
			return j;
		}
	}

	static Fail fail(int code, String msg) {
		return new Fail(code, msg);
	}

	static JsonObject ok(Object data) {
		return o("status", OK, "errorMsg", "", "data", data);
	}

	/** A paged answer: the page of the list (pageIndex from 1, pageSize default 20) and data. */
	static JsonObject page(Req r, List<JsonObject> all, Object data) {
		int index = Math.max(1, r.i("pageIndex", 1)), size = Math.max(1, r.i("pageSize", 20));
		JsonArray list = new JsonArray();
		for (int k = (index - 1) * size; k < Math.min(all.size(), index * size); k++) list.add(all.get(k));
		JsonObject j = ok(data);
		j.add("list", list);
		j.addProperty("pageIndex", index);
		j.addProperty("pageSize", size);
		return j;
	}

	static JsonObject list(Collection<JsonObject> all, Object data) {
		JsonObject j = ok(data);
		JsonArray list = new JsonArray();
		all.forEach(list::add);
		j.add("list", list);
		return j;
	}

	/** Builds a JSON object from key, value pairs. */
	static JsonObject o(Object... kv) {
		JsonObject j = new JsonObject();
		for (int k = 0; k < kv.length; k += 2) j.add((String) kv[k], json(kv[k + 1]));
		return j;
	}

	static JsonElement json(Object v) {
		if (v == null) return JsonNull.INSTANCE;
		if (v instanceof JsonElement) return (JsonElement) v;
		if (v instanceof Number) return new JsonPrimitive((Number) v);
		if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
		if (v instanceof Collection) {
			JsonArray a = new JsonArray();
			for (Object x : (Collection<?>) v) a.add(json(x));
			return a;
		}
		return new JsonPrimitive(String.valueOf(v));
	}
}
