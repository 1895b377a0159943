// Stand-in for the print service's backend data: users, files, stores, orders, balances, points,
// messages and invitations, kept in memory and seeded from data.json. Used by BackendServer.
package com.welnotia.print.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static com.welnotia.print.backend.BackendServer.o;

final class BackendState {
	static final long DAY = 24L * 3600 * 1000;
	final JsonObject data;
	final SecureRandom rnd = new SecureRandom();
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, Integer> sessions = new HashMap<>();
	final Map<String, Integer> thirdAccounts = new HashMap<>();
	final Map<String, String> captchas = new HashMap<>(), lastCaptcha = new HashMap<>();
	final Set<String> verified = new HashSet<>();
	final Map<Integer, FileRec> files = new LinkedHashMap<>();
	final Map<String, byte[]> blobs = new HashMap<>(), uploads = new HashMap<>();
	final Map<Integer, Order> orders = new LinkedHashMap<>();
	final Map<String, Trade> trades = new LinkedHashMap<>();
	final Map<Long, Bill> bills = new HashMap<>();
	final Map<String, JsonObject> gifts = new HashMap<>();
	final List<JsonObject> balanceLog = new ArrayList<>(), messages = new ArrayList<>();
	final Map<String, Integer> hotSearches = new LinkedHashMap<>();
	final Set<String> channels = new HashSet<>();
	int nextId = 1000;

	static final class User {
		int id, sex = 2, tagId, point, gold, teamId;
		String phone, password, nickname = "", head = "", birthday = "", inviteCode, inviterCode;
		double balance;
		long created;
		final Set<Integer> readMsgs = new HashSet<>(), deletedMsgs = new HashSet<>(), readAds = new HashSet<>();
		final Set<String> copiers = new HashSet<>(), shareDays = new HashSet<>();
		final Map<Integer, Integer> library = new HashMap<>();
		final List<JsonObject> pointLog = new ArrayList<>(), friends = new ArrayList<>();
		int inviteEarnPoint, inviteEarnGold;
	}

	static final class FileRec {
		int id, owner, team, type, pages;
		String name, md5;
		long size, time;
		boolean scan;
	}

	static final class Order {
		int id, user, fileId, storeId = -1, color, sidedType, paper, from, to, copies, state, payState, payManner = -1;
		int printedCopies, printedNumber;
		String orderNo, pickUpCode, payTime = "", pickupTime = "", refundTime = "", refundTitle = "";
		long time;
		double printCost, serviceCost, refundAmount;
		List<Integer> services = new ArrayList<>();
		JsonArray prices = new JsonArray();
		double amount() { return round2(printCost + serviceCost); }
	}

	/** A payment waiting for Alipay or WeChat; {@link #effect} runs when it is reported paid. */
	static final class Trade {
		String no, kind;
		int user, payManner;
		double amount;
		boolean paid;
		Runnable effect;
	}

	/** A copy job or an in-store bill found by a scanned code. */
	static final class Bill {
		long id;
		int user, storeId, category;
		double amount;
		JsonArray prices;
		JsonObject source;
		boolean paid;
	}

	BackendState() {
		data = JsonParser.parseString(readData()).getAsJsonObject();
		long now = System.currentTimeMillis();
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject j = e.getAsJsonObject();
			User u = new User();
			u.id = j.get("id").getAsInt();
			u.phone = str(j, "phone");
			u.password = str(j, "password");
			u.nickname = str(j, "nickname");
			u.head = str(j, "head");
			u.birthday = str(j, "birthday");
			u.sex = j.get("sex").getAsInt();
			u.tagId = j.get("tagId").getAsInt();
			u.balance = j.get("balance").getAsDouble();
			u.point = j.get("point").getAsInt();
			u.gold = j.get("gold").getAsInt();
			u.teamId = j.get("teamId").getAsInt();
			u.created = now - j.get("daysAgo").getAsLong() * DAY;
			u.inviteCode = inviteCode(u.id);
			users.put(u.id, u);
			for (JsonElement p : j.getAsJsonArray("pointLog")) {
				JsonObject x = p.getAsJsonObject();
				int delta = num(x, "point");
				u.pointLog.add(o("title", str(x, "title"), "remark", str(x, "remark"), "createTime", fmt(now - num(x, "daysAgo") * DAY),
						"type", delta < 0 ? 0 : 1, "point", Math.abs(delta), "img", "/upload/points.png", "taskType", 0));
			}
		}
		for (JsonElement e : data.getAsJsonArray("files")) {
			JsonObject j = e.getAsJsonObject();
			User u = byPhone(str(j, "phone"));
			FileRec f = addFile(u.id, str(j, "name"), j.get("text").getAsString().getBytes(StandardCharsets.UTF_8), -1, false);
			f.team = j.has("team") ? j.get("team").getAsInt() : 0;
		}
		for (JsonElement e : data.getAsJsonArray("messages")) {
			JsonObject m = e.getAsJsonObject().deepCopy();
			m.addProperty("time", fmt(now - m.remove("daysAgo").getAsLong() * DAY));
			messages.add(m);
		}
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("library").getAsJsonObject("hotSearches").entrySet())
			hotSearches.put(e.getKey(), e.getValue().getAsInt());
	}

	private static String readData() {
		try (InputStream in = BackendState.class.getResourceAsStream("data.json")) {
			if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return Files.readString(Paths.get("stubs/com/welnotia/print/backend/data.json"));
		} catch (Exception e) {
			throw new IllegalStateException("backend data.json not found", e);
		}
	}

	// ---- small helpers

	static String str(JsonObject j, String k) {
		JsonElement e = j.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static int num(JsonObject j, String k) {
		JsonElement e = j.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static String fmt(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t));
	}

	static String md5(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(rnd.nextInt(10));
		return sb.toString();
	}

	static String inviteCode(int id) {
		return Integer.toString(id * 7919 + 104729, 36).toUpperCase(Locale.US);
	}

	User byPhone(String phone) {
		for (User u : users.values()) if (phone != null && phone.equals(u.phone)) return u;
		return null;
	}

	User newUser(String phone) {
		User u = new User();
		u.id = nextId++;
		u.phone = phone;
		u.created = System.currentTimeMillis();
		u.inviteCode = inviteCode(u.id);
		users.put(u.id, u);
		return u;
	}

	JsonObject team(int id) {
		return find(data.getAsJsonArray("teams"), id);
	}

	static JsonObject find(JsonArray a, int id) {
		for (JsonElement e : a) if (num(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
		return null;
	}

	JsonObject store(int id) {
		return find(data.getAsJsonArray("stores"), id);
	}

	JsonObject storeByCode(String code) {
		for (JsonElement e : data.getAsJsonArray("stores"))
			if (str(e.getAsJsonObject(), "code").equals(code)) return e.getAsJsonObject();
		return null;
	}

	JsonObject city(int id) {
		JsonArray cities = data.getAsJsonArray("cities");
		JsonObject c = find(cities, id);
		return c != null ? c : cities.get(0).getAsJsonObject();
	}

	void points(User u, int delta, String title, String remark) {
		u.point += delta;
		u.pointLog.add(o("title", title, "remark", remark, "createTime", fmt(System.currentTimeMillis()),
				"type", delta < 0 ? 0 : 1, "point", Math.abs(delta), "img", "/upload/points.png", "taskType", 0));
	}

	void balanceRecord(User u, boolean team, int category, String title, String subtitle, double amount) {
		balanceLog.add(o("user", u.id, "team", team, "category", category, "thumb", "/upload/balance-" + category + ".png",
				"title", title, "subtitle", subtitle, "createTime", fmt(System.currentTimeMillis()), "amountF", round2(amount), "docType", 0));
	}

	// ---- geography

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.toRadians(lat2 - lat1), s = Math.toRadians(lng2 - lng1);
		double a = Math.sin(r / 2) * Math.sin(r / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(s / 2) * Math.sin(s / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Stores sorted by distance from (lat, lng), each a copy with distanceF set (whole metres). */
	List<JsonObject> storesNear(double lat, double lng, java.util.function.Predicate<JsonObject> keep, BackendServer.Req r) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("stores")) {
			JsonObject s = e.getAsJsonObject();
			if (keep.test(s)) out.add(storeJson(s, lat, lng, r));
		}
		out.sort(Comparator.comparingLong(s -> s.get("distanceF").getAsLong()));
		return out;
	}

	/** One store in the shapes the app reads (MarkerInfoBean, StoreBean, PrintAddrDetailBean). */
	JsonObject storeJson(JsonObject s, double lat, double lng, BackendServer.Req r) {
		JsonObject j = s.deepCopy();
		j.remove("prices");
		j.remove("code");
		j.addProperty("img", r.url(str(s, "img")));
		j.addProperty("distanceF", Math.round(distance(lat, lng, s.get("latF").getAsDouble(), s.get("lngF").getAsDouble())));
		j.addProperty("priceF", lowestPrice(s));
		j.addProperty("isCheck", false);
		return j;
	}

	double lowestPrice(JsonObject store) {
		double min = 0;
		for (JsonElement e : plans(store)) {
			double p = e.getAsJsonObject().get("priceF").getAsDouble();
			if (min == 0 || p < min) min = p;
		}
		return min;
	}

	// ---- pricing

	/** The print plans that apply at a store (its own, else its city's); null store = first city. */
	JsonArray plans(JsonObject store) {
		if (store != null && store.has("prices")) return store.getAsJsonArray("prices");
		return city(store == null ? 0 : num(store, "cityId")).getAsJsonArray("printPricing");
	}

	JsonArray services(JsonObject store) {
		return city(store == null ? 0 : num(store, "cityId")).getAsJsonArray("servicePricings");
	}

	static JsonObject plan(JsonArray plans, int paper, int color, int sided) {
		for (JsonElement e : plans) {
			JsonObject p = e.getAsJsonObject();
			int type = num(p, "type") == 6 ? 4 : num(p, "type");
			if (type == paper && num(p, "color") == color && num(p, "sidedType") == sided) return p;
		}
		return null;
	}

	/** Prices an order at a store: fills printCost, serviceCost and the price lines; false if unprintable. */
	boolean price(Order o, JsonObject store) {
		JsonArray plans = plans(store);
		int pages = o.to - o.from + 1;
		JsonObject plan = plan(plans, o.paper, o.color, o.sidedType);
		if (plan == null) return false;
		double unit = plan.get("priceF").getAsDouble(), perCopy;
		if (o.sidedType == 1) {
			JsonObject single = plan(plans, o.paper, o.color, 0);
			if (pages % 2 == 1 && single == null) return false;
			perCopy = (pages / 2) * unit + (pages % 2 == 1 ? single.get("priceF").getAsDouble() : 0);
		} else {
			perCopy = pages * unit;
		}
		o.printCost = round2(perCopy * o.copies);
		JsonArray lines = new JsonArray();
		String paper = data.getAsJsonArray("paperNames").get(Math.min(o.paper, 6)).getAsString();
		lines.add(o("name", paper + (o.color == 1 ? " colour" : " black and white") + (o.sidedType == 1 ? ", two-sided" : ", one-sided"),
				"number", pages + " x " + o.copies, "priceF", unit, "totalF", o.printCost));
		o.serviceCost = 0;
		for (JsonElement e : services(store)) {
			JsonObject s = e.getAsJsonObject();
			if (!o.services.contains(num(s, "type"))) continue;
			int n = num(s, "once") == 1 ? 1 : o.copies;
			double total = round2(n * s.get("priceF").getAsDouble());
			o.serviceCost = round2(o.serviceCost + total);
			lines.add(o("name", str(s, "name"), "number", String.valueOf(n), "priceF", s.get("priceF").getAsDouble(), "totalF", total));
		}
		o.prices = lines;
		return true;
	}

	/** Whether a store can print the order now (working, colour if needed, a plan for its settings). */
	boolean canPrint(JsonObject store, Order o) {
		return num(store, "state") == 0 && num(store, "type") == 0 && (o.color == 0 || num(store, "color") == 1)
				&& price(copy(o), store);
	}

	static Order copy(Order o) {
		Order c = new Order();
		c.paper = o.paper; c.color = o.color; c.sidedType = o.sidedType; c.from = o.from; c.to = o.to;
		c.copies = o.copies; c.services = o.services;
		return c;
	}

	// ---- files

	static int typeOf(String name) {
		String n = name.toLowerCase(Locale.US);
		String[] ext = {".doc", ".xls", ".ppt", ".docx", ".xlsx", ".pptx", ".pdf", ".txt", ".jpg", ".png"};
		for (int i = ext.length - 1; i >= 0; i--) if (n.endsWith(ext[i])) return i;
		return n.endsWith(".jpeg") ? 8 : -1;
	}

	FileRec addFile(int owner, String name, byte[] bytes, int type, boolean scan) {
		FileRec f = new FileRec();
		f.id = nextId++;
		f.owner = owner;
		f.name = name;
		f.type = type >= 0 ? type : Math.max(0, typeOf(name));
		f.md5 = md5(bytes);
		f.size = bytes.length;
		f.time = System.currentTimeMillis();
		f.scan = scan;
		blobs.putIfAbsent(f.md5, bytes);
		f.pages = countPages(blobs.get(f.md5), f.type);
		files.put(f.id, f);
		return f;
	}

	/** Page count from the content: PDF page objects, Office XML metadata, text lines, else size. */
	static int countPages(byte[] b, int type) {
		if (type == 8 || type == 9) return 1;
		if (type == 7) return Math.max(1, (new String(b, StandardCharsets.UTF_8).split("\n", -1).length + 39) / 40);
		if (type == 6) {
			Matcher m = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(new String(b, StandardCharsets.ISO_8859_1));
			int n = 0;
			while (m.find()) n++;
			if (n > 0) return n;
		}
		if (type >= 3 && type <= 5) {
			try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(b))) {
				int sheets = 0;
				for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
					if (e.getName().startsWith("xl/worksheets/sheet")) sheets++;
					if (e.getName().equals("docProps/app.xml")) {
						Matcher m = Pattern.compile("<(Pages|Slides)>(\\d+)<").matcher(new String(z.readAllBytes(), StandardCharsets.UTF_8));
						if (m.find() && Integer.parseInt(m.group(2)) > 0) return Integer.parseInt(m.group(2));
					}
				}
				if (sheets > 0) return sheets;
			} catch (Exception ignored) {
				// not a zip: fall back to the size
			}
		}
		return (int) (b.length / 20000) + 1;
	}

	String fileUrl(FileRec f, BackendServer.Req r) {
		return r.url("/file/" + f.id + "/" + new SimpleDateFormat("yyyy/MM", Locale.US).format(new Date(f.time)) + "/"
				+ f.md5.substring(0, 8) + "/" + java.net.URLEncoder.encode(f.name, StandardCharsets.UTF_8).replace("+", "%20"));
	}

	JsonObject fileJson(FileRec f, BackendServer.Req r) {
		return o("id", f.id, "type", f.type, "name", f.name, "size", f.size, "createTime", fmt(f.time), "pages", f.pages,
				"thumb", f.type >= 8 ? fileUrl(f, r) : r.url("/preview/f" + f.id + "-0.jpg"),
				"scan", f.scan, "ready", true, "isFavorite", false);
	}

	// ---- the user as the app's BeanLogin

	List<JsonObject> visibleMessages(User u) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject m : messages) {
			String to = str(m, "phone");
			if ((to.isEmpty() || to.equals(u.phone)) && !u.deletedMsgs.contains(num(m, "id"))) out.add(m);
		}
		return out;
	}

	int completeness(User u) {
		int n = 0;
		if (!u.nickname.isEmpty()) n++;
		if (!u.head.isEmpty()) n++;
		if (u.sex == 0 || u.sex == 1) n++;
		if (!u.birthday.isEmpty()) n++;
		if (u.tagId > 0) n++;
		return n * 20;
	}

	JsonObject loginJson(User u, BackendServer.Req r) {
		JsonObject team = team(u.teamId);
		int unread = 0, waiting = 0, newAds = 0;
		for (JsonObject m : visibleMessages(u)) if (!u.readMsgs.contains(num(m, "id"))) unread++;
		for (Order o : orders.values()) if (o.user == u.id && o.state == 0) waiting++;
		JsonArray notices = data.getAsJsonObject("ads").getAsJsonArray("notice");
		for (JsonElement e : notices) if (!u.readAds.contains(num(e.getAsJsonObject(), "id"))) newAds++;
		JsonArray stores = new JsonArray();
		JsonObject origin = data.getAsJsonObject("origin");
		for (JsonObject s : storesNear(r.lat(origin), r.lng(origin), x -> true, r)) stores.add(s);
		return o("isChange", u.password != null && !u.password.isEmpty(), "nickname", u.nickname, "head", r.url(u.head),
				"gold", u.gold, "point", u.point, "pointValidDate", (java.time.Year.now().getValue() + 1) + "-12-31",
				"teamId", team == null ? 0 : u.teamId, "teamName", team == null ? "" : str(team, "name"),
				"teamBalanceF", team == null ? 0.0 : team.get("balance").getAsDouble(), "balanceF", round2(u.balance),
				"completeDegree", completeness(u), "msgCnt", unread, "stores", stores, "popup", newAds > 0,
				"itemNumber", waiting, "hasNewAd", newAds > 0, "adCnt", notices.size(), "phone", u.phone);
	}
}
