/*
 * blur copies the pixels into an int array and runs three passes. Each pass blurs rows into a
 * transposed array, then blurs that back, so one row routine handles columns too and the data
 * returns to its layout. applyBlurBackground shrinks the part of a snapshot under a view, blurs it
 * in place and sets it as the view's background.
 */
package com.welnotia.print.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Blurred images: a box blur run three times (close to a gaussian), on the CPU.
 */
public class BlurUtil {
	// The background is blurred at 1/8 of its size, which also widens the blur.
	private static final int BACKGROUND_SCALE = 8;
	private static final int BACKGROUND_RADIUS = 4;

	/**
	 * Blurs source with the given radius in pixels, into source itself when reuseInput and it is
	 * mutable, otherwise into a copy.
	 */
	public static Bitmap blur(Bitmap source, int radius, boolean reuseInput) {
		// copy gives a new mutable ARGB_8888 bitmap, so an immutable source keeps its pixels.
		Bitmap bitmap = reuseInput && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] turned = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++) {
			// rows, written turned; then the turned rows (the columns), written back
			blurRows(pixels, turned, w, h, radius);
			blurRows(turned, pixels, h, w, radius);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Box blur of each row of in (w by h), written transposed into out (h by w). Edge pixels repeat.
	 */
	private static void blurRows(int[] in, int[] out, int w, int h, int r) {
		// Each output averages 2r+1 samples, for example 9 when r is 4.
		int div = 2 * r + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int alpha = 0, red = 0, green = 0, blue = 0;
			for (int i = -r; i <= r; i++) {
				// Builds the window for x=0 from -r to r, with indexes outside the row clamped to
				// the edge pixels.
				int p = in[row + Math.min(Math.max(i, 0), w - 1)];
				alpha += p >>> 24;
				red += (p >> 16) & 0xff;
				green += (p >> 8) & 0xff;
				blue += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				// Integer division truncates each channel; alpha is read with >>>, so a value of
				// 255 is not taken as negative.
				out[x * h + y] = (alpha / div) << 24 | (red / div) << 16 | (green / div) << 8 | (blue / div);
				// Slides the window one step: the pixel at x-r leaves and the pixel at x+r+1
				// enters, both clamped to the row.
				int leaving = in[row + Math.max(x - r, 0)];
				int entering = in[row + Math.min(x + r + 1, w - 1)];
				alpha += (entering >>> 24) - (leaving >>> 24);
				red += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
				green += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
				blue += (entering & 0xff) - (leaving & 0xff);
			}
		}
	}

	/**
	 * Sets as target's background the blurred part of source under target. source is a snapshot
	 * of a view that fills target's parent (e.g. the map behind a bottom bar). Does nothing while
	 * there is no snapshot or target has no size.
	 */
	public static void applyBlurBackground(Context context, Bitmap source, View target) {
		if (source == null) {
			return;
		}
		int left = Math.max(target.getLeft(), 0);
		int top = Math.max(target.getTop(), 0);
		int right = Math.min(target.getRight(), source.getWidth());
		int bottom = Math.min(target.getBottom(), source.getHeight());
		if (right <= left || bottom <= top) {
			return;
		}
		// For example, a 1080x200 view gives a 135x25 bitmap; the max keeps a tiny view at least 1
		// px.
		int w = Math.max((right - left) / BACKGROUND_SCALE, 1);
		int h = Math.max((bottom - top) / BACKGROUND_SCALE, 1);
		Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(small).drawBitmap(source, new Rect(left, top, right, bottom), new Rect(0, 0, w, h),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		// small is new and mutable, so blur works on it directly with no extra copy.
		target.setBackground(new BitmapDrawable(context.getResources(), blur(small, BACKGROUND_RADIUS, true)));
	}
}
