// Stand-in for the print service backend's account calls (captcha, register, login, third-party
// login, profile, teams, messages, invitations, points). Part of BackendServer.
package com.welnotia.print.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welnotia.print.backend.BackendServer.Api;
import com.welnotia.print.backend.BackendServer.Fail;
import com.welnotia.print.backend.BackendServer.Req;
import com.welnotia.print.backend.BackendState.User;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import static com.welnotia.print.backend.BackendServer.fail;
import static com.welnotia.print.backend.BackendServer.list;
import static com.welnotia.print.backend.BackendServer.o;
import static com.welnotia.print.backend.BackendServer.ok;
import static com.welnotia.print.backend.BackendServer.page;
import static com.welnotia.print.backend.BackendState.num;
import static com.welnotia.print.backend.BackendState.str;

final class AccountCalls {
	/** Captcha types as the app sends them. */
	static final int REGISTER = 0, FORGOT = 1, BIND = 2, MODIFY = 3;
	private final BackendState st;

	AccountCalls(BackendState st) {
		this.st = st;
	}

	void register(Map<String, Api> r) {
		r.put("/app/user/getCaptcha", this::getCaptcha);
		r.put("/app/user/validateCaptcha", this::validateCaptcha);
		r.put("/app/user/changePwdAndLogin", this::changePwdAndLogin);
		r.put("/app/user/login", this::login);
		r.put("/app/user/login3", this::login3);
		r.put("/app/user/binding", this::binding);
		r.put("/app/user/getNewData", q -> ok(st.loginJson(q.need(), q)));
		r.put("/app/user/logout", this::logout);
		r.put("/app/user/info", this::info);
		r.put("/app/user/update", this::update);
		r.put("/app/user/tags", q -> list(objects(st.data.getAsJsonArray("tags")), null));
		r.put("/app/user/uploadHead", this::uploadHead);
		r.put("/app/user/changePwd", this::changePwd);
		r.put("/app/user/teaminfo", this::teamInfo);
		r.put("/app/user/joinTeam", this::joinTeam);
		r.put("/app/user/teamQuit", this::teamQuit);
		r.put("/app/user/msg", this::messages);
		r.put("/app/user/deleteMsg", this::deleteMessage);
		r.put("/app/invite/index", this::inviteIndex);
		r.put("/app/invite/input", this::inviteInput);
		r.put("/app/invite/friends", q -> {
			User u = q.need();
			List<JsonObject> all = new ArrayList<>(u.friends);
			Collections.reverse(all);
			return page(q, all, o("earnPoint", u.inviteEarnPoint, "gold", u.inviteEarnGold));
		});
		r.put("/app/myPoint/pointDetails", q -> {
			List<JsonObject> all = new ArrayList<>();
			for (JsonObject e : q.need().pointLog) {
				JsonObject j = e.deepCopy();
				j.addProperty("img", q.url(str(e, "img")));
				all.add(0, j);
			}
			return page(q, all, null);
		});
	}

	static List<JsonObject> objects(Iterable<JsonElement> a) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : a) out.add(e.getAsJsonObject());
		return out;
	}

	// ---- captcha, register, password

	private String phone(Req r) throws Fail {
		String phone = r.s("phone", "").trim();
		if (!phone.matches("\\d{11}")) throw fail(3000, "Please enter an 11-digit phone number");
		return phone;
	}

	private JsonObject getCaptcha(Req r) throws Fail {
		String phone = phone(r);
		int type = r.i("type", -1);
		User u = st.byPhone(phone);
		boolean hasPassword = u != null && u.password != null;
		if (type == REGISTER && hasPassword) throw fail(3000, "This phone number is already registered");
		if ((type == FORGOT || type == MODIFY) && u == null) throw fail(3000, "This phone number is not registered");
		if (type < REGISTER || type > MODIFY) throw fail(3000, "Unknown captcha type");
		// The code is only stored and never sent by SMS as the service's captcha is; a run or test
		// reads it through BackendServer.lastCaptcha.
		String code = st.digits(6);
		st.captchas.put(phone + "#" + type, code);
		st.lastCaptcha.put(phone, code);
		return ok(null);
	}

	private void checkCaptcha(String phone, int type, String captcha) throws Fail {
		String code = st.captchas.get(phone + "#" + type);
		if (code == null || !code.equals(captcha == null ? "" : captcha.trim())) throw fail(3000, "Wrong verification code");
	}

	private JsonObject validateCaptcha(Req r) throws Fail {
		String phone = phone(r);
		int type = r.i("type", -1);
		checkCaptcha(phone, type, r.s("captcha"));
		st.verified.add(phone + "#" + type);
		return ok(null);
	}

	/** DES/CBC/PKCS5 with key and IV the first 8 bytes of the key text, as DesUtil encrypts. */
	static String decrypt(String base64, String key) throws Fail {
		try {
			byte[] k = key.getBytes(StandardCharsets.UTF_8);
			Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)),
					new IvParameterSpec(Arrays.copyOf(k, 8)));
			return new String(c.doFinal(Base64.getDecoder().decode(base64.trim().replace(' ', '+'))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw fail(3000, "Wrong phone number or password");
		}
	}

	/**
	 * The key is phone + device id, but the app never sends the device id, and DES uses only the
	 * key's first 8 bytes: for the 11-digit phones the app takes, those are all phone digits.
	 */
	static String password(Req r, String phone) throws Fail {
		String pwd = decrypt(r.s("password", ""), phone);
		if (pwd.length() < 6) throw fail(3000, "The password needs at least 6 characters");
		return pwd;
	}

	private JsonObject changePwdAndLogin(Req r) throws Fail {
		String phone = phone(r);
		boolean register = r.i("type", -1) == 1;
		int captchaType = register ? REGISTER : FORGOT;
		if (!st.verified.contains(phone + "#" + captchaType)) throw fail(3000, "Please verify your phone number first");
		String pwd = password(r, phone);
		User u = st.byPhone(phone);
		if (register) {
			if (u != null && u.password != null) throw fail(3000, "This phone number is already registered");
			if (u == null) {
				u = st.newUser(phone);
				u.nickname = phone.substring(0, 3) + "****" + phone.substring(7);
				int reward = num(st.data.getAsJsonObject("rewards"), "register");
				if (reward > 0) st.points(u, reward, "Welcome points", "Registration");
			}
		} else if (u == null) {
			throw fail(3000, "This phone number is not registered");
		}
		u.password = pwd;
		st.verified.remove(phone + "#" + captchaType);
		st.captchas.remove(phone + "#" + captchaType);
		return loggedIn(r, u);
	}

	private JsonObject loggedIn(Req r, User u) {
		if (r.token != null) st.sessions.remove(r.token);
		String token = Long.toHexString(st.rnd.nextLong()) + Long.toHexString(st.rnd.nextLong());
		st.sessions.put(token, u.id);
		r.cookies.add("token=" + token + "; Path=/");
		r.user = u;
		return ok(st.loginJson(u, r));
	}

	private JsonObject login(Req r) throws Fail {
		String phone = phone(r);
		User u = st.byPhone(phone);
		if (u == null || u.password == null || !u.password.equals(decrypt(r.s("password", ""), phone)))
			throw fail(3000, "Wrong phone number or password");
		return loggedIn(r, u);
	}

	private JsonObject login3(Req r) throws Fail {
		Integer id = st.thirdAccounts.get(r.i("type", -1) + ":" + r.s("account", ""));
		if (id == null) throw fail(4001, "Please bind a phone number to this account");
		User u = st.users.get(id);
		if (u.head.isEmpty()) u.head = r.s("head", "");
		return loggedIn(r, u);
	}

	private JsonObject binding(Req r) throws Fail {
		String phone = phone(r), account = r.s("account", "");
		int type = r.i("type", -1);
		if (account.isEmpty() || type < 0) throw fail(3000, "Unknown third-party account");
		checkCaptcha(phone, BIND, r.s("captcha"));
		st.captchas.remove(phone + "#" + BIND);
		User u = st.byPhone(phone);
		if (u == null) {
			u = st.newUser(phone);
			u.nickname = r.s("nickname", "");
			u.head = r.s("head", "");
		}
		st.thirdAccounts.put(type + ":" + account, u.id);
		return loggedIn(r, u);
	}

	private JsonObject logout(Req r) {
		if (r.token != null) st.sessions.remove(r.token);
		r.cookies.add("token=; Path=/; Max-Age=0");
		return ok(null);
	}

	private JsonObject changePwd(Req r) throws Fail {
		User u = r.need();
		checkCaptcha(u.phone, MODIFY, r.s("captcha"));
		u.password = password(r, u.phone);
		st.captchas.remove(u.phone + "#" + MODIFY);
		return ok(null);
	}

	// ---- profile

	private JsonObject info(Req r) throws Fail {
		User u = r.need();
		JsonObject team = st.team(u.teamId), tag = BackendState.find(st.data.getAsJsonArray("tags"), u.tagId);
		return ok(o("userTagName", tag == null ? "" : str(tag, "name"), "userTagId", u.tagId, "nickname", u.nickname,
				"point", u.point, "completeDegree", st.completeness(u), "teamName", team == null ? "" : str(team, "name"),
				"teamId", team == null ? 0 : u.teamId, "birthday", u.birthday, "head", r.url(u.head), "sex", u.sex, "phone", u.phone));
	}

	private JsonObject update(Req r) throws Fail {
		User u = r.need();
		String data = r.s("data", "").trim();
		switch (r.i("type", 0)) {
			case 1:
				if (data.isEmpty() || data.length() > 20) throw fail(3000, "A nickname has 1 to 20 characters");
				u.nickname = data;
				break;
			case 2:
				int sex = BackendServer.parseInt(data);
				if (sex < 0 || sex > 2) throw fail(3000, "Unknown sex");
				u.sex = sex;
				break;
			case 3:
				try {
					SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
					f.setLenient(false);
					u.birthday = f.format(f.parse(data));
				} catch (Exception e) {
					throw fail(3000, "A birthday is written yyyy-MM-dd");
				}
				break;
			case 4:
				int tag = BackendServer.parseInt(data);
				if (BackendState.find(st.data.getAsJsonArray("tags"), tag) == null) throw fail(3000, "Unknown tag");
				u.tagId = tag;
				break;
			default:
				throw fail(3000, "Unknown field");
		}
		return ok(st.completeness(u));
	}

	private JsonObject uploadHead(Req r) throws Fail {
		User u = r.need();
		BackendServer.Part file = r.files.get("file");
		if (file == null || file.data.length == 0) throw fail(3000, "No picture received");
		String key = "head-" + u.id + "-" + System.currentTimeMillis() + ".jpg";
		st.uploads.put(key, file.data);
		u.head = "/upload/" + key;
		return ok(r.url(u.head));
	}

	// ---- teams and messages

	private JsonObject teamInfo(Req r) throws Fail {
		User u = r.need();
		JsonObject team = st.team(u.teamId);
		if (team == null) throw fail(3000, "You are not in a team");
		int files = 0;
		for (BackendState.FileRec f : st.files.values()) if (f.team == u.teamId) files++;
		return ok(o("teamId", u.teamId, "teamName", str(team, "name"), "createName", str(team, "createName"), "teamFiles", files,
				"balance", team.get("balance").getAsDouble()));
	}

	private JsonObject joinTeam(Req r) throws Fail {
		User u = r.need();
		JsonObject team = st.team(r.i("id", 0));
		if (team == null) throw fail(3000, "This team no longer exists");
		if (st.team(u.teamId) != null) throw fail(3000, "You are already in a team");
		u.teamId = num(team, "id");
		return ok(o("teamId", u.teamId, "teamName", str(team, "name")));
	}

	private JsonObject teamQuit(Req r) throws Fail {
		User u = r.need();
		if (st.team(u.teamId) == null) throw fail(3000, "You are not in a team");
		u.teamId = 0;
		return ok(null);
	}

	private JsonObject messages(Req r) throws Fail {
		User u = r.need();
		List<JsonObject> all = st.visibleMessages(u);
		all.sort((a, b) -> str(b, "time").compareTo(str(a, "time")));
		JsonObject answer = page(r, all, null);
		for (JsonElement e : answer.getAsJsonArray("list")) u.readMsgs.add(num(e.getAsJsonObject(), "id"));
		return answer;
	}

	private JsonObject deleteMessage(Req r) throws Fail {
		User u = r.need();
		int id = r.i("id", 0);
		for (JsonObject m : st.visibleMessages(u)) {
			if (num(m, "id") == id) {
				u.deletedMsgs.add(id);
				return ok(null);
			}
		}
		throw fail(3000, "This message no longer exists");
	}

	// ---- invitations

	private JsonObject inviter(User u) {
		if (u.inviterCode == null) return null;
		for (User x : st.users.values()) if (x.inviteCode.equals(u.inviterCode)) return o("nickname", x.nickname);
		return null;
	}

	private boolean inviteExpired(User u) {
		return System.currentTimeMillis() - u.created > num(st.data.getAsJsonObject("rewards"), "inviteDays") * BackendState.DAY;
	}

	private JsonObject inviteIndex(Req r) throws Fail {
		User u = r.need();
		JsonObject inviter = inviter(u), rewards = st.data.getAsJsonObject("rewards");
		return ok(o("code", u.inviterCode != null ? 2 : inviteExpired(u) ? 1 : 0, "nickname", inviter == null ? "" : str(inviter, "nickname"),
				"superiorInvitationCode", u.inviterCode == null ? "" : u.inviterCode, "invitationCode", u.inviteCode,
				"inviteUrl", r.url("/h5/invite?code=" + u.inviteCode), "earnPoint", u.inviteEarnPoint, "gold", u.inviteEarnGold,
				"point", num(rewards, "invitePoint"), "totalPoint", u.point));
	}

	private JsonObject inviteInput(Req r) throws Fail {
		User u = r.need();
		String code = r.s("code", "").trim().toUpperCase(Locale.US);
		if (u.inviterCode != null) throw fail(3000, "You have already entered an invitation code");
		if (inviteExpired(u)) throw fail(3000, "Invitation codes can only be entered by new users");
		User inviter = null;
		for (User x : st.users.values()) if (x.inviteCode.equals(code)) inviter = x;
		if (inviter == null) throw fail(3000, "No such invitation code");
		if (inviter == u) throw fail(3000, "You cannot enter your own code");
		u.inviterCode = code;
		JsonObject rewards = st.data.getAsJsonObject("rewards");
		int points = num(rewards, "invitePoint"), gold = num(rewards, "inviteGold");
		st.points(inviter, points, "Invitation reward", u.nickname);
		inviter.gold += gold;
		inviter.inviteEarnPoint += points;
		inviter.inviteEarnGold += gold;
		inviter.friends.add(o("head", r.url(u.head), "name", u.nickname, "phone", u.phone,
				"inviteTime", BackendState.fmt(System.currentTimeMillis()), "point", String.valueOf(points), "gold", gold));
		return ok(inviter.nickname);
	}
}
