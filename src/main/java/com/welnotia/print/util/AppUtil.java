/*
 * getDeviceId prefers the system ANDROID_ID and otherwise falls back to a UUID that is generated
 * once and stored in preferences.
 */
package com.welnotia.print.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Identity of the app and of this device.
 */
public class AppUtil {
	// The id that some old devices share for ANDROID_ID.
	private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";
	private static final String KEY_DEVICE_UUID = "device_uuid";

	/**
	 * ANDROID_ID, or else a random UUID kept in the "Config" preferences so it stays the same.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Empty ids are rejected as well as the shared one.
		if (!TextUtils.isEmpty(id) && !BROKEN_ANDROID_ID.equals(id)) {
			return id;
		}
		SharedPreferences prefs = context.getSharedPreferences("Config", Context.MODE_PRIVATE);
		id = prefs.getString(KEY_DEVICE_UUID, null);
		// Created only on first use; commit writes it before returning, so later calls read the
		// same value.
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_DEVICE_UUID, id).commit();
		}
		return id;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
}
