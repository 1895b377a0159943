/*
 * Wraps the SharedPreferences file named "Config" in a singleton that init creates from the
 * application context. getInstance returns null until init has run. Writes use commit, which saves
 * synchronously and blocks the caller until the write finishes.
 */
package com.welnotia.print.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class PrefsUtils {

	static PrefsUtils instance = null;

	private PrefsUtils(Context ctx) {
		int mode;
		// Up to Froyo the file opens in private mode; later versions use MODE_MULTI_PROCESS, which
		// reloads the file when another process has changed it.
		if (DeviceUtils.getSdkVersion() <= Build.VERSION_CODES.FROYO) {
			mode = Context.MODE_PRIVATE;
		} else {
			mode = Context.MODE_MULTI_PROCESS;
		}
		prefs = ctx.getSharedPreferences("Config", mode);
	}

	/**
	 * The null initializer runs before the constructor body, so the value the constructor assigns
	 * is kept.
	 */
	SharedPreferences prefs = null;

	public static synchronized PrefsUtils getInstance() {
		return instance;
	}

	/**
	 * Synchronized together with getInstance, so concurrent first calls create only one instance.
	 */
	public static synchronized void init(Context ctx) {
		if (instance == null)
			instance = new PrefsUtils(ctx.getApplicationContext());
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

}
