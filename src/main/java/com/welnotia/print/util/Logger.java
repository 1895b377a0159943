/*
 * Passes error messages to Android's Log at error level under the given tag.
 */
package com.welnotia.print.util;

import android.util.Log;

/**
 * Log output of the app.
 */
public class Logger {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
