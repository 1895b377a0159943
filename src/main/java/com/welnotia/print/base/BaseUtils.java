/*
 * Static helpers for JSON server replies and display text. getStatus reads the "status" field,
 * getErrorMessage uses it to choose a message, and parseData turns the "data" field into an
 * object. The rest format numbers and distances, mask part of a string, and check the current
 * login's team id.
 */
package com.welnotia.print.base;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.util.ResourceUtils;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class BaseUtils {

	public static int getStatus(JSONObject result) {
		// Integer.MIN_VALUE marks a missing reply or a missing or non-integer "status".
		int status = Integer.MIN_VALUE;
		if (result == null || result.length() == 0) {
			status = Integer.MIN_VALUE;
		} else {
			status = result.optInt("status", Integer.MIN_VALUE);
		}
		return status;
	}

	public static String getErrorMessage(JSONObject result) {
		String message = null;
		if (result == null || result.length() == 0) {
			message = ResourceUtils.getString(R.string.header_text_no_net_tip);
		} else {
			// Only a status above 2000 uses the server's "errorMsg", which may be null if that
			// field is absent. Any other status, including the MIN_VALUE marker, gets the
			// no-network tip.
			if (getStatus(result) > 2000) {
				message = result.optString("errorMsg", null);
			} else {
				message = ResourceUtils.getString(R.string.header_text_no_net_tip);
			}
		}
		return message;
	}

	public static <T> T parseData(JSONObject result, Class<T> cls) {
		T obj = null;
		if (result == null || result.length() == 0) {
			obj = null;
		} else {
			try {
				// Any Gson parse failure is printed and swallowed, so callers get null.
				obj = new Gson().fromJson(result.optString("data"), cls);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	public static String formatOneDecimal(double value) {
		// DecimalFormat uses the default locale, so the decimal separator may not be a point.
		return new DecimalFormat("##0.0").format(value);
	}

	public static String formatTwoDecimals(double value) {
		return new DecimalFormat("##0.00").format(value);
	}

	public static String formatThreeDecimals(double value) {
		return new DecimalFormat("##0.000").format(value);
	}

	public static String formatDistance(int distance) {
		String distanceStr = "0m";
		if (distance < 0) {
			return distanceStr;
		} else if (distance < 1000) {
			distanceStr = String.valueOf(distance) + "m";
		} else {
			// Uses as few decimals as the metres need: 2000 gives "2km", 1500 gives "1.5km", 1250
			// gives "1.25km" and 1234 gives "1.234km". Negative values give "0m" and 999 gives
			// "999m".
			int k = distance % 1000;
			if (k == 0) {
				distanceStr = String.valueOf(distance / 1000) + "km";
			} else {
				int k2 = distance % 100;
				if (k2 == 0) {
					distanceStr = formatOneDecimal(distance / 1000.0) + "km";
				} else {
					int k3 = distance % 10;
					if (k3 == 0) {
						distanceStr = formatTwoDecimals(distance / 1000.0) + "km";
					} else {
						distanceStr = formatThreeDecimals(distance / 1000.0) + "km";
					}
				}
			}
		}

		return distanceStr;
	}

	// Replaces the characters in [start, end) with '*'
	public static String maskString(String source, int start, int end) {
		String target = "";
		if (TextUtils.isEmpty(source)) {
			target = "";
		} else if (end > source.length() || start > source.length() || end <= start) {
			// Out-of-range or empty ranges return the source unchanged. For example, "abcdef" with
			// 1 and 4 gives "a***ef".
			target = source;
		} else {
			String stars = "";
			int maskLength = end - start;
			for (int i = 0; i < maskLength; i++) {
				stars = stars + "*";
			}
			target = source.substring(0, start) + stars + source.substring(end, source.length());
		}

		return target;
	}

	public static boolean hasTeamId() {
		// A teamId of 0 counts as having no team.
		return AppConfig.currentLogin.teamId != 0;
	}
}
