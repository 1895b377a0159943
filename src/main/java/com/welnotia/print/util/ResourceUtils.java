/*
 * Gives static access to one Resources object for colors, dimensions, strings, drawables and
 * display metrics. init must run before any getter, because each one reads the stored resources;
 * calling init again replaces them.
 */
package com.welnotia.print.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class ResourceUtils {
	private static Resources resources = null;
	private static float density = 0;

	public static int getColor(int id) {
		return resources.getColor(id);
	}
	public static int dp2px(float dp) {
		// Adds 0.5 before truncating so positive values round to the nearest pixel. For example,
		// 10 dp at density 2.75 is 27.5, plus 0.5 gives 28.
		return (int) (dp * getDisplayMetrics().density + 0.5f);
	}

	public static DisplayMetrics getDisplayMetrics() {
		return resources.getDisplayMetrics();
	}

	public static String getFormattedString(int id, Object ...param) {
		// The varargs array is passed on as format arguments that fill the string resource's
		// placeholders in order.
		return resources.getString(id, param);
	}

	public static void init(Resources res) {
		resources = res;
		density = resources.getDisplayMetrics().density;
	}

	public static float getDimension(int id) {
		return resources.getDimension(id);
	}

	public static int getScreenWidth() {
		return getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return getDisplayMetrics().heightPixels;
	}

	public static int getDimensionPixelOffset(int id) {
		return resources.getDimensionPixelOffset(id);
	}

	public static int getDimensionPixelSize(int id) {
		return resources.getDimensionPixelSize(id);
	}

	public static Drawable getDrawable(int id) {
		return resources.getDrawable(id);
	}

	public static String getString(int id) {
		return resources.getString(id);
	}

	public static String[] getStringArray(int id) {
		return resources.getStringArray(id);
	}

	public static CharSequence getText(int id) {
		return resources.getText(id);
	}

}
