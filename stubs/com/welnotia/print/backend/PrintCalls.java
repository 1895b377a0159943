// Stand-in for the print service backend's file, store, order, printing, scan and payment calls.
// Part of BackendServer.
package com.welnotia.print.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welnotia.print.backend.BackendServer.Api;
import com.welnotia.print.backend.BackendServer.Fail;
import com.welnotia.print.backend.BackendServer.Part;
import com.welnotia.print.backend.BackendServer.Req;
import com.welnotia.print.backend.BackendState.Bill;
import com.welnotia.print.backend.BackendState.FileRec;
import com.welnotia.print.backend.BackendState.Order;
import com.welnotia.print.backend.BackendState.Trade;
import com.welnotia.print.backend.BackendState.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.welnotia.print.backend.BackendServer.fail;
import static com.welnotia.print.backend.BackendServer.list;
import static com.welnotia.print.backend.BackendServer.o;
import static com.welnotia.print.backend.BackendServer.ok;
import static com.welnotia.print.backend.BackendServer.page;
import static com.welnotia.print.backend.BackendState.fmt;
import static com.welnotia.print.backend.BackendState.num;
import static com.welnotia.print.backend.BackendState.round2;
import static com.welnotia.print.backend.BackendState.str;

/**
 * Serves the print app's file, store, order, payment, scan and copy-bill requests: register adds
 * one handler per path, and each handler reads and changes the shared in-memory BackendState.
 * Handlers that need a logged-in caller go through Req.need and look records up through ownFile,
 * order or the store lookups. Each handler replies with an ok, list or page envelope, or throws a
 * Fail carrying a numeric code. submit creates an order with a price and a six-digit pick-up code
 * that no other order holds, and unpaid prices it again at the chosen store. pay then either
 * debits the personal or team balance and runs the order's effect at once, or files a Trade whose
 * effect runs later, once the payment provider reports back. print goes ahead only for a paid,
 * waiting order that the store can print, and may grant points.
 */
final class PrintCalls {
	/** Balance record categories (BalanceDetailAdapter: 0,1,5,6 are payments; 2,3 income). */
	static final int PAY = 0, PAY_TEAM = 1, REFUND = 2, RECHARGE = 3, COPY = 5, OFFLINE = 6;
	private final BackendState st;

	PrintCalls(BackendState st) {
		this.st = st;
	}

	void register(Map<String, Api> r) {
		r.put("/app/myFile/docList", this::docList);
		r.put("/app/myFile/delete", this::delete);
		r.put("/app/myFile/md5", this::md5);
		r.put("/app/printService/upload", this::upload);
		r.put("/app/printService/upload_multy", this::uploadMany);
		r.put("/app/docPreview", this::preview);
		r.put("/app/printService/getStore", this::getStore);
		r.put("/app/printService/getCityPrices", q -> {
			JsonObject city = st.city(q.i("id", 0));
			return ok(o("cityId", num(city, "id"), "printPricing", city.get("printPricing"), "servicePricings", city.get("servicePricings")));
		});
		r.put("/app/pointShop/allCenter", q -> page(q, near(q, s -> s.get("isCenter").getAsBoolean()), null));
		r.put("/app/printService/getStoresById", q -> {
			Order o = order(q);
			return list(near(q, s -> st.canPrint(s, o)), null);
		});
		r.put("/app/printService/order", this::submit);
		r.put("/app/myOrder/pay", this::payInfo);
		r.put("/app/printService/buildPayUrl", this::payOrder);
		r.put("/app/printService/pickupList", this::pickupList);
		r.put("/app/myOrder/pickUpCode", q -> ok(order(q).pickUpCode));
		r.put("/app/printService/print", this::print);
		r.put("/app/printService/orderScan", this::orderScan);
		r.put("/app/printService/scan", this::scan);
		r.put("/app/printService/exchange", this::exchange);
		r.put("/app/myOrder/refund", this::refund);
		r.put("/app/myOrder/again", this::again);
		r.put("/app/myOrder/list", this::orders);
		r.put("/app/myOrder/orderDetail", q -> ok(orderJson(order(q), q)));
		r.put("/app/activity/isFree", q -> {
			User u = q.need();
			boolean first = st.orders.values().stream().noneMatch(o -> o.user == u.id && o.payState == 1);
			return ok(o("isFirstOrder", first, "orderDiscount", first ? st.data.getAsJsonObject("rewards").get("firstOrderDiscount") : 0));
		});
		r.put("/app/myBalance/index", q -> {
			User u = q.need();
			JsonObject team = st.team(u.teamId);
			return ok(o("hasTeam", team != null, "balance", round2(u.balance), "teamBalance", team == null ? 0 : team.get("balance")));
		});
		r.put("/app/myBalance/balance", q -> {
			q.need();
			return withList(ok(null), st.data.getAsJsonArray("rechargeAmounts").deepCopy());
		});
		r.put("/app/myBalance/balanceDetails", this::balanceDetails);
		r.put("/app/myBalance/recharge", this::recharge);
		r.put("/app/copyscan/pay", q -> bill(q, "copyJobs", COPY));
		r.put("/app/offline/pay", q -> bill(q, "offlineBills", OFFLINE));
		r.put("/app/copyscan/buildPayUrl", this::payBill);
		r.put("/app/offline/buildPayUrl", this::payBill);
		r.put("/app/copyscan/bind", this::bindCopier);
	}

	private static JsonObject withList(JsonObject env, JsonArray list) {
		env.add("list", list);
		return env;
	}

	private List<JsonObject> near(Req r, Predicate<JsonObject> keep) {
		JsonObject origin = st.data.getAsJsonObject("origin");
		return st.storesNear(r.lat(origin), r.lng(origin), keep, r);
	}

	private List<JsonObject> nearStore(JsonObject store, Predicate<JsonObject> keep, Req r) {
		return st.storesNear(store.get("latF").getAsDouble(), store.get("lngF").getAsDouble(), keep, r);
	}

	// ---- files

	private FileRec ownFile(Req r, int id) throws Fail {
		User u = r.need();
		FileRec f = st.files.get(id);
		if (f == null || (f.owner != u.id && (f.team == 0 || f.team != u.teamId))) throw fail(3000, "This file no longer exists");
		return f;
	}

	/** The file list's type filter (the app's file_types): 1 Word, 2 Excel, 3 PPT, 4 PDF, 5 text, 6 pictures. */
	private static final int[][] KINDS = {{}, {0, 3}, {1, 4}, {2, 5}, {6}, {7}, {8, 9}};

	private JsonObject docList(Req r) throws Fail {
		User u = r.need();
		boolean team = r.i("sort", 0) == 1;
		int type = r.i("type", 0), ordBy = r.i("ordBy", 2);
		String name = r.s("fileName", "").toLowerCase(Locale.US);
		List<JsonObject> out = new ArrayList<>();
		List<FileRec> all = new ArrayList<>(st.files.values());
		all.sort(ordBy == 1 ? Comparator.comparing((FileRec f) -> f.name.toLowerCase(Locale.US))
				: Comparator.comparingLong((FileRec f) -> -f.time).thenComparing(f -> -f.id));
		for (FileRec f : all) {
			boolean mine = team ? u.teamId != 0 && f.team == u.teamId : f.owner == u.id && f.team == 0;
			boolean typed = type == 0 || (type > 0 && type < KINDS.length && java.util.stream.IntStream.of(KINDS[type]).anyMatch(t -> t == f.type));
			if (mine && typed && f.name.toLowerCase(Locale.US).contains(name)) out.add(st.fileJson(f, r));
		}
		return page(r, out, null);
	}

	private JsonObject delete(Req r) throws Fail {
		User u = r.need();
		Matcher m = Pattern.compile("\\d+").matcher(r.s("ids", ""));
		int n = 0;
		while (m.find()) {
			FileRec f = st.files.get(BackendServer.parseInt(m.group()));
			if (f != null && f.owner == u.id) {
				st.files.remove(f.id);
				n++;
			}
		}
		if (n == 0) throw fail(3000, "No file was deleted");
		return ok(n);
	}

	/** 0: the content is on the server and now in the user's files; 1: upload it; 2: bad request. */
	private JsonObject md5(Req r) throws Fail {
		User u = r.need();
		String md5 = r.s("md5", "").toLowerCase(Locale.US), name = r.s("fileName", "");
		int type = r.i("type", -1);
		if (!md5.matches("[0-9a-f]{32}") || name.isEmpty() || type < 0 || type > 9) return ok(2);
		if (!st.blobs.containsKey(md5)) return ok(1);
		for (FileRec f : st.files.values()) if (f.owner == u.id && f.team == 0 && f.md5.equals(md5) && f.name.equals(name)) return ok(0);
		st.addFile(u.id, name, st.blobs.get(md5), type, false);
		return ok(0);
	}

	private FileRec store(User u, Part p, String name, String md5, int type) throws Fail {
		if (p == null || p.data.length == 0) throw fail(3000, "No file received");
		if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(BackendState.md5(p.data)))
			throw fail(3000, "The file was damaged in transfer, please upload it again");
		if (type < 0) type = BackendState.typeOf(name);
		if (type < 0) throw fail(3000, "This file type cannot be printed");
		if (p.data.length > (type == 7 ? 1 : 10) * 1024 * 1024) throw fail(3000, "The file is too large");
		return st.addFile(u.id, name, p.data, type, false);
	}

	private JsonObject upload(Req r) throws Fail {
		Part p = r.files.get("file");
		return ok(st.fileJson(store(r.need(), p, p == null ? "" : p.filename, r.s("md5"), r.i("type", -1)), r));
	}

	private JsonObject uploadMany(Req r) throws Fail {
		User u = r.need();
		List<JsonObject> out = new ArrayList<>();
		for (int i = 0; i < r.i("size", 0); i++) {
			Part p = r.files.get("file" + i);
			String original = p == null ? "" : p.filename, ext = original.contains(".") ? original.substring(original.lastIndexOf('.')) : "";
			out.add(st.fileJson(store(u, p, r.s("name" + i, original.replace(ext, "")) + ext, r.s("md5" + i), -1), r));
		}
		return list(out, out.size());
	}

	private JsonObject preview(Req r) throws Fail {
		int id = r.i("id", 0);
		if (r.i("type", 0) == 1) {
			JsonObject doc = BackendState.find(st.data.getAsJsonObject("library").getAsJsonArray("documents"), id);
			if (doc == null) throw fail(3000, "This document no longer exists");
			int max = Math.min(num(doc, "pages"), num(st.data.getAsJsonObject("library"), "previewPages"));
			return ok(o("max", max, "prefix", r.url("/preview/l" + id), "file_url", ""));
		}
		FileRec f = ownFile(r, id);
		return ok(o("max", f.pages, "prefix", r.url("/preview/f" + id), "file_url", st.fileUrl(f, r)));
	}

	// ---- stores

	private JsonObject getStore(Req r) throws Fail {
		JsonObject s = st.store(r.i("id", 0));
		if (s == null) throw fail(3000, "This print point no longer exists");
		JsonObject origin = st.data.getAsJsonObject("origin"), j = st.storeJson(s, r.lat(origin), r.lng(origin), r);
		j.addProperty("distanceF", j.get("distanceF").getAsLong() / 1000.0); // the detail shows km
		JsonArray prices = new JsonArray();
		for (JsonElement e : st.plans(s)) {
			JsonObject p = e.getAsJsonObject();
			prices.add(o("type", p.get("type"), "sidedType", p.get("sidedType"), "color", p.get("color"), "priceF", p.get("priceF")));
		}
		j.add("prices", prices);
		return ok(j);
	}

	// ---- orders

	private Order order(Req r) throws Fail {
		User u = r.need();
		Order o = st.orders.get(r.i("id", 0));
		if (o == null || o.user != u.id) throw fail(3000, "This order no longer exists");
		return o;
	}

	private JsonObject submit(Req r) throws Fail {
		User u = r.need();
		FileRec f = ownFile(r, r.i("fileId", 0));
		Order o = new Order();
		o.user = u.id;
		o.fileId = f.id;
		o.color = r.i("color", 0);
		o.sidedType = r.i("sidedType", 0);
		o.paper = r.i("paper", 0);
		o.from = r.i("from", 1);
		o.to = r.i("to", f.pages);
		o.copies = r.i("copies", 1);
		Matcher m = Pattern.compile("\\d+").matcher(r.s("service", ""));
		while (m.find()) o.services.add(Integer.parseInt(m.group()));
		int pages = o.to - o.from + 1, sheets = o.sidedType == 1 ? (pages + 1) / 2 : pages;
		if (o.from < 1 || o.to > f.pages || pages < 1) throw fail(3000, "Please choose pages between 1 and " + f.pages);
		if (o.copies < 1 || sheets * o.copies > 300) throw fail(3000, "At most 300 sheets can be printed at once");
		JsonObject store = st.store(r.i("storeId", -1));
		if (store != null) o.storeId = num(store, "id");
		if (!st.price(o, store)) throw fail(3000, "These print settings are not offered here");
		o.id = st.nextId++;
		o.orderNo = String.format("P%tY%<tm%<td%06d", new java.util.Date(), o.id);
		do o.pickUpCode = st.digits(6); while (codeTaken(o.pickUpCode));
		o.time = System.currentTimeMillis();
		st.orders.put(o.id, o);
		JsonObject j = payJson(o, u, store, r);
		j.addProperty("code", o.pickUpCode);
		return ok(j);
	}

	private boolean codeTaken(String code) {
		return st.orders.values().stream().anyMatch(o -> code.equals(o.pickUpCode));
	}

	private JsonObject payJson(Order o, User u, JsonObject store, Req r) {
		JsonObject team = st.team(u.teamId);
		JsonArray stores = new JsonArray();
		for (JsonObject s : near(r, s -> st.canPrint(s, o))) if (stores.size() < 5) stores.add(s);
		double teamBalance = team == null ? 0 : team.get("balance").getAsDouble();
		return o("orderId", o.id, "amountF", o.amount(), "prices", o.prices, "store", stores, "balanceF", round2(u.balance),
				"teamBalanceF", teamBalance, "canUsedBalanceF", Math.max(round2(u.balance), teamBalance), "status", o.payState);
	}

	/** Prices an unpaid, waiting order at the chosen store before paying. */
	private Order unpaid(Req r) throws Fail {
		Order o = order(r);
		if (o.state != 0) throw fail(3000, "This order is closed");
		if (o.payState == 1) throw fail(3000, "This order is already paid");
		JsonObject store = st.store(r.i("storeId", -1));
		if (store != null) {
			if (!st.canPrint(store, o)) throw fail(3000, "This print point cannot print the order");
			o.storeId = num(store, "id");
		}
		if (!st.price(o, st.store(o.storeId))) throw fail(3000, "These print settings are not offered here");
		return o;
	}

	private JsonObject payInfo(Req r) throws Fail {
		Order o = unpaid(r);
		return ok(payJson(o, r.user, st.store(o.storeId), r));
	}

	private JsonObject payOrder(Req r) throws Fail {
		Order o = unpaid(r);
		int manner = r.i("payManner", -1);
		return pay(r, manner, "order", o.amount(), manner == 3 ? PAY_TEAM : PAY, "Print " + st.files.get(o.fileId).name, () -> {
			o.payState = 1;
			o.payManner = manner;
			o.payTime = fmt(System.currentTimeMillis());
		});
	}

	/**
	 * Pays from the personal (2) or team (3) balance at once, or builds an Alipay (0) / WeChat (1)
	 * payment that stays unpaid until the provider reports it (BackendServer.completeLastPay).
	 */
	JsonObject pay(Req r, int manner, String kind, double amount, int category, String title, Runnable effect) throws Fail {
		User u = r.need();
		if (manner == 2 || manner == 3) {
			JsonObject team = manner == 3 ? st.team(u.teamId) : null;
			if (manner == 3 && team == null) throw fail(3000, "You are not in a team");
			double balance = team != null ? team.get("balance").getAsDouble() : u.balance;
			if (balance + 1e-9 < amount) throw fail(3001, "The balance is not enough");
			if (team != null) team.addProperty("balance", round2(balance - amount));
			else u.balance = round2(balance - amount);
			st.balanceRecord(u, team != null, category, title, kind, amount);
			effect.run();
			return ok(o("code", manner));
		}
		if (manner != 0 && manner != 1) throw fail(3000, "Unknown way of paying");
		Trade t = new Trade();
		t.no = "T" + System.currentTimeMillis() + st.digits(4);
		t.kind = kind;
		t.user = u.id;
		t.payManner = manner;
		t.amount = round2(amount);
		t.effect = effect;
		st.trades.put(t.no, t);
		String notify = r.url("/notify/pay?trade=" + t.no);
		if (manner == 0) {
			return ok(o("code", 0, "aliUrl", "out_trade_no=\"" + t.no + "\"&subject=\"" + title + "\"&total_fee=\"" + t.amount
					+ "\"&notify_url=\"" + notify + "\"&sign=\"" + BackendState.md5((t.no + t.amount).getBytes()) + "\""));
		}
		String nonce = st.digits(16), stamp = String.valueOf(System.currentTimeMillis() / 1000);
		return ok(o("code", 1, "wxPara", o("appid", "wx-print-stand-in", "partnerid", "1000001", "prepayid", t.no,
				"packagevalue", "Sign=WXPay", "noncestr", nonce, "timestamp", stamp,
				"sign", BackendState.md5((t.no + nonce + stamp).getBytes()).toUpperCase(Locale.US))));
	}

	private JsonObject recharge(Req r) throws Fail {
		User u = r.need();
		double amount = round2(r.d("amount3", 0));
		int manner = r.i("payManner", -1);
		if (amount <= 0) throw fail(3000, "Please choose an amount");
		if (manner != 0 && manner != 1) throw fail(3000, "Top up with Alipay or WeChat");
		return pay(r, manner, "recharge", amount, RECHARGE, "Top-up", () -> {
			u.balance = round2(u.balance + amount);
			st.balanceRecord(u, false, RECHARGE, "Top-up", manner == 0 ? "Alipay" : "WeChat", amount);
		});
	}

	private JsonObject balanceDetails(Req r) throws Fail {
		User u = r.need();
		int type = r.i("type", 0);
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject e : st.balanceLog) {
			boolean team = e.get("team").getAsBoolean();
			if (num(e, "user") == u.id && (type == 0 || (type == 2) == team)) {
				JsonObject j = e.deepCopy();
				j.addProperty("thumb", r.url(str(e, "thumb")));
				out.add(0, j);
			}
		}
		return page(r, out, null);
	}

	private JsonObject orderJson(Order o, Req r) {
		FileRec f = st.files.get(o.fileId);
		JsonObject store = st.store(o.storeId), origin = st.data.getAsJsonObject("origin");
		JsonArray plans = st.plans(store), services = new JsonArray();
		JsonObject single = BackendState.plan(plans, o.paper, o.color, 0), dbl = BackendState.plan(plans, o.paper, o.color, 1);
		StringBuilder names = new StringBuilder();
		for (JsonElement e : st.services(store)) {
			JsonObject s = e.getAsJsonObject();
			if (!o.services.contains(num(s, "type"))) continue;
			services.add(o("name", str(s, "name"), "once", s.get("once"), "priceF", s.get("priceF"), "type", s.get("type"), "selected", 1));
			names.append(names.length() > 0 ? "," : "").append(str(s, "name"));
		}
		boolean waitingPaid = o.state == 0 && o.payState == 1;
		return o("id", o.id, "orderId", o.orderNo, "state", o.state, "payState", o.payState, "stateLabel", "",
				"createTime", fmt(o.time), "deadline", fmt(o.time + 3 * BackendState.DAY), "payTime", o.payTime,
				"pickupTime", o.pickupTime, "pickUpCode", o.pickUpCode, "fileId", o.fileId,
				"fileName", f == null ? "" : f.name, "fileType", f == null ? 0 : f.type, "type", f == null ? 0 : f.type,
				"thumb", f == null ? "" : st.fileJson(f, r).get("thumb").getAsString(), "fileSizeF", f == null ? 0 : f.size / 1024.0,
				"pages", o.to - o.from + 1, "copies", o.copies, "paperSize", o.paper, "color", o.color, "sidedType", o.sidedType,
				"pointRange", o.from + "-" + o.to, "service", services, "serviceName", names.toString(),
				"singlePriceF", single == null ? 0 : single.get("priceF"), "doublePriceF", dbl == null ? 0 : dbl.get("priceF"),
				"priceF", o.amount(), "actualF", o.amount(), "printCostF", o.printCost, "serviceCostF", o.serviceCost,
				"storeId", store == null ? 0 : o.storeId, "store", store == null ? "" : str(store, "name"),
				"addressDigest", store == null ? "" : str(store, "addressDigest"), "phone", store == null ? "" : str(store, "phone"),
				"latF", store == null ? 0 : store.get("latF"), "lngF", store == null ? 0 : store.get("lngF"),
				"distanceF", store == null ? 0 : Math.round(BackendState.distance(r.lat(origin), r.lng(origin),
						store.get("latF").getAsDouble(), store.get("lngF").getAsDouble())),
				"canContinue", 0, "printedCopies", o.printedCopies, "printedNumber", o.printedNumber,
				"refundTitle", o.refundTitle, "refundTime", o.refundTime, "refundAmount", waitingPaid ? o.amount() : o.refundAmount,
				"orderDiscount", 0, "isFirstOrder", false);
	}

	private JsonObject orders(Req r) throws Fail {
		User u = r.need();
		int type = r.i("type", 0);
		List<JsonObject> out = new ArrayList<>();
		for (Order o : st.orders.values()) if (o.user == u.id && (type == 0 || o.state == type - 1)) out.add(0, orderJson(o, r));
		return page(r, out, null);
	}

	/** Waiting orders; with a store id each says whether that store can print it (state 0) or why not. */
	private JsonObject pickupList(Req r) throws Fail {
		User u = r.need();
		JsonObject store = st.store(r.i("id", -1));
		List<JsonObject> out = new ArrayList<>();
		for (Order o : st.orders.values()) {
			if (o.user != u.id || o.state != 0) continue;
			JsonObject j = orderJson(o, r);
			if (store != null) {
				Order at = BackendState.copy(o);
				boolean ok = st.canPrint(store, o) && st.price(at, store);
				j.addProperty("state", ok ? 0 : 1);
				j.addProperty("stateLabel", ok ? "" : "This print point cannot print this order");
				if (ok && o.payState == 0) j.addProperty("priceF", at.amount());
			}
			out.add(0, j);
		}
		return page(r, out, store == null ? null : o("storeId", num(store, "id"), "storeName", str(store, "name"), "storeImg", r.url(str(store, "img"))));
	}

	private String storeFault(JsonObject store) {
		JsonArray labels = st.data.getAsJsonArray("stateLabels");
		int state = num(store, "state");
		return state < labels.size() ? labels.get(state).getAsString() : "Out of service";
	}

	private void refundOrder(Order o, String title) {
		User u = st.users.get(o.user);
		if (o.payState == 1) {
			o.refundAmount = o.amount();
			if (o.payManner == 2 || o.payManner == 3) {
				JsonObject team = o.payManner == 3 ? st.team(u.teamId) : null;
				if (team != null) team.addProperty("balance", round2(team.get("balance").getAsDouble() + o.refundAmount));
				else u.balance = round2(u.balance + o.refundAmount);
				st.balanceRecord(u, team != null, REFUND, title, "Refund", o.refundAmount);
			}
			o.payState = 2;
		}
		o.state = 2;
		o.refundTitle = title;
		o.refundTime = fmt(System.currentTimeMillis());
	}

	/**
	 * Prints a paid order at a store: 3004 if it is not waiting, 3003 if the store cannot print it
	 * (the order stays waiting: the user prints it elsewhere or asks for the refundMoney back).
	 */
	private JsonObject print(Req r) throws Fail {
		Order o = order(r);
		int storeId = r.i("storeId", -1);
		JsonObject store = st.store(storeId > 0 ? storeId : o.storeId);
		if (o.state != 0) throw fail(3004, "This order has already been picked up or closed");
		if (store == null) throw fail(3000, "Please choose a print point");
		if (o.payState != 1) throw fail(3000, "Please pay for the order first");
		if (!st.canPrint(store, o)) {
			String why = num(store, "state") != 0 ? storeFault(store) : "This print point cannot print the order";
			throw fail(3003, why).with("refundMoney", o.amount());
		}
		User u = st.users.get(o.user);
		o.storeId = num(store, "id");
		o.state = 1;
		o.printedCopies = o.copies;
		o.printedNumber++;
		o.pickupTime = fmt(System.currentTimeMillis());
		int points = (int) Math.floor(o.amount() * num(st.data.getAsJsonObject("rewards"), "pointsPerYuan"));
		if (points > 0) st.points(u, points, "Printing", st.files.get(o.fileId).name);
		return ok(o("orderId", o.id, "storeId", o.storeId));
	}

	/** A printer's code scanned for an order (BeanLastSwip code 0 print, 2 pay, 4 store fault, 5 cannot print). */
	private JsonObject orderScan(Req r) throws Fail {
		JsonObject store = st.storeByCode(r.s("code", ""));
		if (store == null) throw fail(3000, "This is not a printer's code");
		Order o = order(r);
		if (o.state != 0) throw fail(3004, "This order has already been picked up or closed");
		int storeId = num(store, "id");
		JsonArray others = new JsonArray();
		for (JsonObject s : nearStore(store, s -> num(s, "id") != storeId && st.canPrint(s, o), r)) others.add(s);
		if (num(store, "state") != 0) return ok(o("code", 4, "faultLabel", storeFault(store), "stores", others, "storeId", storeId));
		if (!st.canPrint(store, o)) return ok(o("code", 5, "faultLabel", "This printer cannot print the order", "stores", others, "storeId", storeId));
		if (o.payState == 1) return ok(o("code", 0, "storeId", storeId));
		o.storeId = storeId;
		st.price(o, store);
		User u = r.user;
		JsonObject team = st.team(u.teamId), here = new JsonObject();
		JsonArray stores = new JsonArray();
		stores.add(st.storeJson(store, store.get("latF").getAsDouble(), store.get("lngF").getAsDouble(), r));
		double teamBalance = team == null ? 0 : team.get("balance").getAsDouble();
		here.add("payObject", o("amountF", o.amount(), "orderId", o.orderNo, "balanceF", round2(u.balance), "teamBalanceF", teamBalance,
				"canUsedBalanceF", Math.max(u.balance, teamBalance)));
		return ok(o("code", 2, "storeId", storeId, "stores", stores, "prices", o.prices, "payObject", here.get("payObject"),
				"actual", o.amount(), "priceSpread", 0));
	}

	/** A printer's code scanned from the home screen (BeanFirstSwip code 0 orders waiting, 3 none, 1 not logged in). */
	private JsonObject scan(Req r) throws Fail {
		JsonObject store = st.storeByCode(r.s("code", ""));
		if (store == null) throw fail(3000, "This is not a printer's code");
		int storeId = num(store, "id");
		if (r.user == null) return ok(o("code", 1, "storeId", storeId, "hasError", false));
		boolean fault = num(store, "state") != 0;
		JsonArray others = new JsonArray();
		if (fault) for (JsonObject s : nearStore(store, s -> num(s, "id") != storeId && num(s, "state") == 0 && num(s, "type") == 0, r)) others.add(s);
		boolean waiting = st.orders.values().stream().anyMatch(o -> o.user == r.user.id && o.state == 0);
		return ok(o("hasError", fault, "faultLabel", fault ? storeFault(store) : "", "stores", others, "storeId", storeId,
				"code", waiting ? 0 : 3, "fault", fault ? num(store, "state") : 0, "sort", 0));
	}

	/** A gift card from the points mall redeemed at a store. */
	private JsonObject exchange(Req r) throws Fail {
		r.need();
		JsonObject gift = st.gifts.get(r.s("code", ""));
		if (gift == null) throw fail(3000, "Unknown exchange code");
		if (gift.get("used").getAsBoolean()) throw fail(3000, "This code has already been used");
		gift.addProperty("used", true);
		return ok(o("name", str(gift, "name")));
	}

	private JsonObject refund(Req r) throws Fail {
		Order o = order(r);
		if (o.state != 0) throw fail(3000, "Only orders waiting for pick-up can be cancelled");
		refundOrder(o, o.payState == 1 ? "Cancelled, refunded" : "Cancelled");
		return ok(o.refundAmount);
	}

	private JsonObject again(Req r) throws Fail {
		Order o = order(r);
		if (!st.files.containsKey(o.fileId)) throw fail(3000, "The file of this order was deleted");
		JsonArray services = new JsonArray();
		for (JsonElement e : st.services(st.store(o.storeId))) {
			JsonObject s = e.getAsJsonObject().deepCopy();
			s.addProperty("selected", o.services.contains(num(s, "type")) ? 1 : 0);
			services.add(s);
		}
		return ok(o("color", o.color, "copies", o.copies, "fileId", o.fileId, "from", o.from, "to", o.to, "pages", o.to - o.from + 1,
				"paper", o.paper, "sidedType", o.sidedType, "storeId", st.store(o.storeId) == null ? -1 : o.storeId, "servicePricing", services));
	}

	// ---- copy jobs and in-store bills found by scanned codes

	private JsonObject bill(Req r, String source, int category) throws Fail {
		User u = r.need();
		String code = r.s("id", "");
		for (JsonElement e : st.data.getAsJsonArray(source)) {
			JsonObject src = e.getAsJsonObject();
			if (!str(src, "code").equals(code)) continue;
			if (src.has("paid")) throw fail(3000, "This bill has already been paid");
			Bill b = new Bill();
			b.id = st.nextId++;
			b.user = u.id;
			b.storeId = num(src, "storeId");
			b.category = category;
			b.source = src;
			b.prices = new JsonArray();
			JsonArray items = src.has("items") ? src.getAsJsonArray("items") : new JsonArray();
			if (!src.has("items")) items.add(o("name", str(src, "name"), "number", num(src, "pages"), "priceF", src.get("priceF")));
			for (JsonElement i : items) {
				JsonObject it = i.getAsJsonObject();
				double total = round2(num(it, "number") * it.get("priceF").getAsDouble());
				b.amount = round2(b.amount + total);
				b.prices.add(o("name", str(it, "name"), "number", String.valueOf(num(it, "number")), "priceF", it.get("priceF"), "totalF", total));
			}
			st.bills.put(b.id, b);
			JsonObject team = st.team(u.teamId);
			return ok(o("id", b.id, "status", 0, "amountF", b.amount, "balanceF", round2(u.balance),
					"teamBalanceF", team == null ? 0 : team.get("balance"), "prices", b.prices, "stores", List.of()));
		}
		throw fail(3000, "Unknown code");
	}

	private JsonObject payBill(Req r) throws Fail {
		r.need();
		Bill b = st.bills.get(r.l("id", 0));
		if (b == null || b.user != r.user.id) throw fail(3000, "This bill no longer exists");
		if (b.paid || b.source.has("paid")) throw fail(3000, "This bill has already been paid");
		int manner = r.i("payManner", -1);
		JsonObject store = st.store(b.storeId);
		return pay(r, manner, b.category == COPY ? "copy" : "offline", b.amount, manner == 3 ? PAY_TEAM : b.category,
				(b.category == COPY ? "Copying at " : "Paid at ") + (store == null ? "a print point" : str(store, "name")), () -> {
					b.paid = true;
					b.source.addProperty("paid", true);
				});
	}

	/** Binds a copier to the user; later scans at a bound copier deliver the scanned page to the user's files. */
	private JsonObject bindCopier(Req r) throws Fail {
		User u = r.need();
		String code = r.s("id", "");
		if (!code.startsWith("5") || code.length() < 2) throw fail(3000, "This is not a copier's code");
		boolean first = u.copiers.add(code);
		if (!first) {
			String name = "scan-" + new java.text.SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new java.util.Date()) + ".jpg";
			st.addFile(u.id, name, BackendServer.image(620, 877, code.hashCode() + st.files.size(), "", "jpg"), 8, true);
		}
		return ok(o("isFirst", first));
	}
}
