/*
 * Stateless helpers that read from the Android framework at call time: the screen size class, the
 * channel declared in the manifest, free memory and the SDK level, plus a call that hides the soft
 * keyboard. Each one reads only the context it is given.
 */
package com.welnotia.print.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

/**
 * Facts about the device and the install, and the soft keyboard.
 */
public class DeviceUtils {
	// Manifest <meta-data> naming the distribution channel.
	private static final String CHANNEL_META = "CHANNEL";

	/**
	 * A phone is a device whose screen is smaller than "large".
	 */
	public static boolean isPhone(Context context) {
		// The mask keeps only the size bits of screenLayout. Because the size constants rise from
		// undefined through small and normal to large, the undefined, small and normal sizes all
		// count as a phone.
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size < Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * The channel from the manifest meta-data CHANNEL, or "default".
	 */
	public static String getChannelId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			// The value is read as an Object because the manifest parser can hand back a number
			// rather than a string, and toString covers both.
			Object channel = meta == null ? null : meta.get(CHANNEL_META);
			if (channel != null && channel.toString().length() > 0) {
				return channel.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A missing package, missing meta-data or an empty value all fall back to this default.
		return "default";
	}

	/**
	 * Memory available to apps now, in bytes.
	 */
	public static long getAvailableMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.availMem;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static void hideKeyboard(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// A flags value of 0 hides the keyboard whether it was shown explicitly or implicitly.
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}
}
