/*
 * Mirrors an in-memory cookie map into one SharedPreferences file. The constructor loads every
 * stored cookie and drops the expired ones, and every later change rewrites the whole file through
 * save. Cookies are keyed by name@domain, so a cookie with the same name and domain replaces the
 * older one. Each cookie is stored as a small JSON object under cookie_ plus its key, and a
 * comma-joined key list tells the constructor which entries to read back. All public methods are
 * synchronized on the store.
 */
package com.welnotia.print.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A CookieStore that keeps its cookies in SharedPreferences, so that a session survives restarts.
 */
public class PersistentCookieStore implements CookieStore {

	private static final String PREFS_NAME = "CookiePrefsFile";
	private static final String KEY_NAMES = "names";
	private static final String KEY_PREFIX = "cookie_";

	private final SharedPreferences prefs;
	/**
	 * The key is name + "@" + domain; the LinkedHashMap keeps first-insertion order, which
	 * getCookies and the saved key list both follow.
	 */
	private final Map<String, Cookie> cookies = new LinkedHashMap<String, Cookie>();

	public PersistentCookieStore(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String names = prefs.getString(KEY_NAMES, "");
		// An empty key list yields no keys, and an entry that is missing or fails to parse is
		// skipped, so one bad entry loses only that cookie.
		for (String key : TextUtils.split(names, ",")) {
			Cookie cookie = decode(prefs.getString(KEY_PREFIX + key, null));
			if (cookie != null) {
				cookies.put(key, cookie);
			}
		}
		// Cookies that expired while stored are removed here, and the file is rewritten only if
		// any were.
		clearExpired(new Date());
	}

	@Override
	public synchronized void addCookie(Cookie cookie) {
		String key = cookie.getName() + "@" + cookie.getDomain();
		// Adding an already expired cookie works as a delete of the stored cookie with the same
		// key.
		if (cookie.isExpired(new Date())) {
			cookies.remove(key);
		} else {
			cookies.put(key, cookie);
		}
		save();
	}

	@Override
	public synchronized List<Cookie> getCookies() {
		return new ArrayList<Cookie>(cookies.values());
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean removed = false;
		// Loops over a copy of the keys so that entries can be removed from the map during the
		// loop.
		for (String key : new ArrayList<String>(cookies.keySet())) {
			if (cookies.get(key).isExpired(date)) {
				cookies.remove(key);
				removed = true;
			}
		}
		if (removed) {
			save();
		}
		return removed;
	}

	@Override
	public synchronized void clear() {
		cookies.clear();
		save();
	}

	private void save() {
		// The file is cleared first, so entries of removed cookies do not linger; commit writes it
		// before returning.
		SharedPreferences.Editor editor = prefs.edit().clear();
		editor.putString(KEY_NAMES, TextUtils.join(",", cookies.keySet()));
		for (Map.Entry<String, Cookie> entry : cookies.entrySet()) {
			editor.putString(KEY_PREFIX + entry.getKey(), encode(entry.getValue()));
		}
		editor.commit();
	}

	private static String encode(Cookie cookie) {
		try {
			JSONObject json = new JSONObject();
			json.put("name", cookie.getName());
			json.put("value", cookie.getValue());
			json.put("domain", cookie.getDomain());
			json.put("path", cookie.getPath());
			// A session cookie has no expiry, so it is saved without one and is restored as never
			// expiring.
			if (cookie.getExpiryDate() != null) {
				json.put("expiry", cookie.getExpiryDate().getTime());
			}
			return json.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Cookie decode(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(text);
			BasicClientCookie cookie = new BasicClientCookie(json.getString("name"), json.optString("value"));
			// A domain that was null is not saved, so it comes back null; a missing path falls
			// back to "/".
			cookie.setDomain(json.optString("domain", null));
			cookie.setPath(json.optString("path", "/"));
			if (json.has("expiry")) {
				cookie.setExpiryDate(new Date(json.getLong("expiry")));
			}
			return cookie;
		} catch (JSONException e) {
			return null;
		}
	}
}
