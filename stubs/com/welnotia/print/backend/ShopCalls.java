// Stand-in for the print service backend's library, points mall, ads, home, update, H5 page and
// share calls. Part of BackendServer.
package com.welnotia.print.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welnotia.print.backend.BackendServer.Api;
import com.welnotia.print.backend.BackendServer.Fail;
import com.welnotia.print.backend.BackendServer.Req;
import com.welnotia.print.backend.BackendState.User;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static com.welnotia.print.backend.BackendServer.fail;
import static com.welnotia.print.backend.BackendServer.list;
import static com.welnotia.print.backend.BackendServer.o;
import static com.welnotia.print.backend.BackendServer.ok;
import static com.welnotia.print.backend.BackendServer.page;
import static com.welnotia.print.backend.BackendState.num;
import static com.welnotia.print.backend.BackendState.str;

/**
 * Serves the print app's document library, points mall, ads, home screen, update check, H5 page
 * and share requests from the shared BackendState and its loaded data. Buying a library document
 * spends points and adds a text file with its name, author and description to the user's files.
 * The purchase is also recorded in the user's library map, which later detail and print calls
 * read. A points-mall exchange lowers the product's stock and stores a gift card under its card
 * number; the exchange call in PrintCalls later marks that card used. Share rewards are tracked by
 * date and platform in the user's shareDays set.
 */
final class ShopCalls {
	private final BackendState st;

	ShopCalls(BackendState st) {
		this.st = st;
	}

	void register(Map<String, Api> r) {
		r.put("/app/myFile/library", this::library);
		r.put("/app/myFile/hotSearch", q -> ok(st.hotSearches.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
				.limit(8).map(Map.Entry::getKey).collect(Collectors.toList())));
		r.put("/app/myFile/librarySearch", this::search);
		r.put("/app/myFile/category", q -> {
			JsonObject c = category(q.s("name", ""));
			if (c == null) throw fail(3000, "No such category");
			return page(q, docs(d -> num(d, "category") == num(c, "id"), q), str(c, "name"));
		});
		r.put("/app/myFile/libDocDetail", this::docDetail);
		r.put("/app/myFile/libDocPrint", this::docPrint);
		r.put("/app/myFile/libDocBuy", this::docBuy);
		r.put("/app/pointShop/index", q -> {
			List<JsonObject> items = new ArrayList<>();
			for (JsonElement e : st.data.getAsJsonArray("products")) {
				JsonObject p = e.getAsJsonObject();
				items.add(o("id", p.get("id"), "name", p.get("name"), "img", q.url(str(p, "img")), "remark", p.get("remark"),
						"point", p.get("point"), "exchangeMethod", p.get("exchangeMethod")));
			}
			return page(q, items, q.user == null ? 0 : q.user.point);
		});
		r.put("/app/pointShop/detail", this::productDetail);
		r.put("/app/pointShop/exchange", this::exchange);
		r.put("/app/ad", q -> list(ads(st.data.getAsJsonObject("ads").getAsJsonArray(q.s("id", "")), q), null));
		r.put("/app/printService/readAd", q -> {
			JsonArray notices = st.data.getAsJsonObject("ads").getAsJsonArray("notice");
			if (q.user != null) for (JsonElement e : notices) q.user.readAds.add(num(e.getAsJsonObject(), "id"));
			return list(ads(notices, q), null);
		});
		r.put("/app/main", this::home);
		r.put("/app/hasNew", this::hasNew);
		r.put("/app/updateChanel", q -> {
			String channel = q.s("chanel", "");
			if (channel.isEmpty()) throw fail(3000, "No channel");
			st.channels.add((q.user == null ? "" : q.user.id + ":") + channel);
			return ok(null);
		});
		r.put("/app/h5", q -> {
			String type = q.s("type", "");
			if (!st.data.getAsJsonObject("h5").has(type)) throw fail(3000, "No such page");
			String para = q.s("para");
			return ok(q.url("/h5/" + type + (para == null ? "" : "?para=" + java.net.URLEncoder.encode(para, StandardCharsets.UTF_8))));
		});
		r.put("/app/shareContent", this::shareContent);
		r.put("/app/addPoint", this::addPoint);
	}

	private List<JsonObject> ads(JsonArray ads, Req r) {
		List<JsonObject> out = new ArrayList<>();
		if (ads != null) for (JsonElement e : ads) {
			JsonObject a = e.getAsJsonObject().deepCopy();
			a.addProperty("img", r.url(str(a, "img")));
			out.add(a);
		}
		return out;
	}

	private JsonObject home(Req r) {
		JsonArray notices = st.data.getAsJsonObject("ads").getAsJsonArray("notice");
		boolean popup = false;
		for (JsonElement e : notices) popup |= e.getAsJsonObject().has("popup") && e.getAsJsonObject().get("popup").getAsBoolean();
		JsonObject origin = st.data.getAsJsonObject("origin");
		return ok(o("popup", popup, "adCnt", notices.size(), "stores", st.storesNear(r.lat(origin), r.lng(origin), s -> true, r)));
	}

	/** Update info; hasUpdate compares with the version sent, else the data file's flag stands. */
	private JsonObject hasNew(Req r) {
		JsonObject u = st.data.getAsJsonObject("update");
		String latest = str(u, "newVersion"), mine = r.s("version");
		boolean has = mine == null ? u.get("hasUpdate").getAsBoolean() : compare(latest, mine) > 0;
		return ok(o("hasUpdate", has, "isForce", has && u.get("isForce").getAsBoolean(), "newVersion", latest,
				"updateDescription", str(u, "updateDescription"), "downloadUrl", r.url("/download/print-" + latest + ".apk")));
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? BackendServer.parseInt(x[i]) : 0) - (i < y.length ? BackendServer.parseInt(y[i]) : 0);
			if (d != 0) return d;
		}
		return 0;
	}

	// ---- library

	private JsonArray documents() {
		return st.data.getAsJsonObject("library").getAsJsonArray("documents");
	}

	private JsonObject category(String name) {
		for (JsonElement e : st.data.getAsJsonObject("library").getAsJsonArray("categories"))
			if (str(e.getAsJsonObject(), "name").equals(name)) return e.getAsJsonObject();
		return null;
	}

	private JsonObject item(JsonObject d, Req r) {
		return o("id", d.get("id"), "img", r.url(str(d, "img")), "fileName", d.get("fileName"), "free", d.get("free"), "point", d.get("point"),
				"number", d.get("number"), "fileSize", d.get("fileSize"), "author", d.get("author"), "tag", d.get("tag"));
	}

	private List<JsonObject> docs(Predicate<JsonObject> keep, Req r) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : documents()) if (keep.test(e.getAsJsonObject())) out.add(item(e.getAsJsonObject(), r));
		return out;
	}

	private JsonObject library(Req r) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : st.data.getAsJsonObject("library").getAsJsonArray("categories")) {
			JsonObject c = e.getAsJsonObject();
			List<JsonObject> docs = docs(d -> num(d, "category") == num(c, "id"), r);
			docs.sort((a, b) -> num(b, "number") - num(a, "number"));
			if (!docs.isEmpty()) out.add(o("id", c.get("id"), "name", c.get("name"), "documents", docs.subList(0, Math.min(6, docs.size()))));
		}
		return list(out, null);
	}

	private JsonObject search(Req r) throws Fail {
		String key = r.s("key", "").trim().toLowerCase(Locale.US);
		if (key.isEmpty()) throw fail(3000, "Please enter a keyword");
		if (r.i("pageIndex", 1) == 1) st.hotSearches.merge(key, 1, Integer::sum);
		return page(r, docs(d -> (str(d, "fileName") + " " + str(d, "author") + " " + d.get("tag")).toLowerCase(Locale.US).contains(key), r), key);
	}

	private JsonObject doc(Req r) throws Fail {
		JsonObject d = BackendState.find(documents(), r.i("id", 0));
		if (d == null) throw fail(3000, "This document no longer exists");
		return d;
	}

	private Integer ownedFile(User u, JsonObject d) {
		Integer fileId = u == null ? null : u.library.get(num(d, "id"));
		return fileId != null && st.files.containsKey(fileId) ? fileId : null;
	}

	private JsonObject docDetail(Req r) throws Fail {
		JsonObject d = doc(r), c = BackendState.find(st.data.getAsJsonObject("library").getAsJsonArray("categories"), num(d, "category"));
		JsonObject j = item(d, r);
		j.add("des", d.get("des"));
		j.add("pages", d.get("pages"));
		j.add("createTime", d.get("createTime"));
		j.addProperty("categroy", c == null ? "" : str(c, "name"));
		j.addProperty("state", ownedFile(r.user, d) != null ? 1 : 0);
		return ok(j);
	}

	/** code 0: the user owns the document (fileId is the copy in their files); 1: buy it first. */
	private JsonObject docPrint(Req r) throws Fail {
		User u = r.need();
		JsonObject d = doc(r);
		Integer fileId = ownedFile(u, d);
		return ok(o("code", fileId == null ? 1 : 0, "fileId", fileId == null ? 0 : fileId, "pages", d.get("pages"),
				"currentPoint", u.point, "point", num(d, "free") == 1 ? 0 : num(d, "point")));
	}

	private JsonObject docBuy(Req r) throws Fail {
		User u = r.need();
		JsonObject d = doc(r);
		Integer fileId = ownedFile(u, d);
		if (fileId == null) {
			int cost = num(d, "free") == 1 ? 0 : num(d, "point");
			if (u.point < cost) throw fail(3001, "Not enough points");
			if (cost > 0) st.points(u, -cost, "Library", str(d, "fileName"));
			String text = str(d, "fileName") + "\n" + str(d, "author") + "\n\n" + str(d, "des") + "\n";
			BackendState.FileRec f = st.addFile(u.id, str(d, "fileName"), text.getBytes(StandardCharsets.UTF_8), -1, false);
			f.pages = num(d, "pages");
			u.library.put(num(d, "id"), f.id);
			d.addProperty("number", num(d, "number") + 1);
			fileId = f.id;
		}
		return ok(o("currentPoint", u.point, "id", fileId));
	}

	// ---- points mall

	private JsonObject product(Req r) throws Fail {
		JsonObject p = BackendState.find(st.data.getAsJsonArray("products"), r.i("id", 0));
		if (p == null) throw fail(3000, "This product no longer exists");
		return p;
	}

	private JsonObject productDetail(Req r) throws Fail {
		JsonObject p = product(r), j = p.deepCopy(), origin = st.data.getAsJsonObject("origin");
		j.addProperty("img", r.url(str(p, "img")));
		for (JsonElement e : j.getAsJsonArray("des")) {
			JsonObject d = e.getAsJsonObject();
			if (num(d, "type") == 1) d.addProperty("content", r.url(str(d, "content")));
		}
		// stores only for gifts picked up at a print center (exchangeMethod 1)
		List<JsonObject> stores = st.storesNear(r.lat(origin), r.lng(origin), s -> num(p, "exchangeMethod") == 1 && s.get("isCenter").getAsBoolean(), r);
		j.add("stores", BackendServer.json(stores));
		j.addProperty("storeNumber", stores.size());
		j.addProperty("gross", num(p, "quantity") + num(p, "inventory"));
		return ok(j);
	}

	private JsonObject exchange(Req r) throws Fail {
		User u = r.need();
		JsonObject p = product(r);
		if (num(p, "exchangeMethod") == 1) throw fail(3000, "This gift is exchanged at a print center");
		if (num(p, "inventory") <= 0) throw fail(3002, "Out of stock");
		if (u.point < num(p, "point")) throw fail(3001, "Not enough points");
		p.addProperty("inventory", num(p, "inventory") - 1);
		p.addProperty("quantity", num(p, "quantity") + 1);
		st.points(u, -num(p, "point"), "Points mall", str(p, "name"));
		String card;
		do card = "2" + st.digits(11); while (st.gifts.containsKey(card));
		JsonObject gift = o("name", str(p, "name"), "cardNo", card, "cardsCloses", st.digits(6), "pointConsume", num(p, "point"), "number", 1);
		JsonObject kept = gift.deepCopy();
		kept.addProperty("used", false);
		kept.addProperty("user", u.id);
		st.gifts.put(card, kept);
		return ok(o("currentPoint", u.point, "gifts", List.of(gift)));
	}

	// ---- sharing

	private JsonObject shareContent(Req r) throws Fail {
		int type = r.i("type", 0), id = r.i("id", 0);
		JsonObject page = st.data.getAsJsonObject("h5").getAsJsonObject("share");
		String title = str(page, "title"), content = str(page, "body"), img = "/upload/share.png";
		if (type == 6) {
			JsonObject d = BackendState.find(documents(), id);
			if (d == null) throw fail(3000, "This document no longer exists");
			title = str(d, "fileName");
			content = str(d, "des");
			img = str(d, "img");
		} else if (type == 7) {
			JsonObject p = product(r);
			title = str(p, "name");
			content = str(p, "remark");
			img = str(p, "img");
		}
		User u = r.user;
		boolean task = u != null && !(u.shareDays.contains(LocalDate.now() + ":0") && u.shareDays.contains(LocalDate.now() + ":1"));
		return ok(o("clickUrl", r.url("/h5/share?type=" + type + "&id=" + id), "title", title, "img", r.url(img), "content", content, "isTask", task));
	}

	/** Share reward, once a day for each platform type (0 WeChat, 1 QQ). */
	private JsonObject addPoint(Req r) throws Fail {
		User u = r.need();
		int type = r.i("type", 0);
		if (!u.shareDays.add(LocalDate.now() + ":" + type)) throw fail(3000, "Today's share reward was already given");
		int points = num(st.data.getAsJsonObject("rewards"), "share");
		st.points(u, points, "Sharing", type == 1 ? "QQ" : "WeChat");
		return ok(o("point", points, "taskType", 1));
	}
}
