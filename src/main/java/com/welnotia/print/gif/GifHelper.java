/*
 * Tries to load a resource or URI as a GifDrawable and, on success, installs it as the view's
 * image or background and starts it. Failure is reported by the return value so callers can fall
 * back to normal image handling. readAttributes applies this to android:src and android:background
 * from XML, zeroing the ids it handled.
 */
package com.welnotia.print.gif;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welnotia.print.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Puts GIF resources and URIs on image views as animated {@link GifDrawable}s.
 */
final class GifHelper {

	/**
	 * Namespace for reading android:src and android:background straight from the AttributeSet.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	static class GifAttributes {
		boolean freezesAnimation;
		/** android:src and android:background when they are not GIFs; 0 when absent or shown here. */
		int imageResId;
		int backgroundResId;
	}

	private GifHelper() {
	}

	/**
	 * Reads freezesAnimation and shows a GIF android:src or android:background at once; other
	 * resources are handed back for the view's plain setters.
	 */
	static GifAttributes readAttributes(ImageView view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		GifAttributes result = new GifAttributes();
		if (attrs == null) {
			return result;
		}
		TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.GifView, defStyleAttr, defStyleRes);
		result.freezesAnimation = a.getBoolean(R.styleable.GifView_freezesAnimation, false);
		a.recycle();
		result.imageResId = gifOrPlain(view, true, attrs.getAttributeResourceValue(ANDROID_NS, "src", 0));
		result.backgroundResId = gifOrPlain(view, false, attrs.getAttributeResourceValue(ANDROID_NS, "background", 0));
		return result;
	}

	private static int gifOrPlain(ImageView view, boolean isSrc, int resId) {
		// A zero id skips the attempt. For a PNG src, GifDrawable throws, setResource returns
		// false, and the id is handed back unchanged.
		return resId > 0 && setResource(view, isSrc, resId) ? 0 : resId;
	}

	/** Shows the resource as an animated GIF; false when it is no GIF. */
	static boolean setResource(ImageView view, boolean isSrc, int resId) {
		try {
			show(view, isSrc, new GifDrawable(view.getResources(), resId));
			return true;
		} catch (IOException | Resources.NotFoundException e) {
			// A resource that is not a GIF fails the header check or yields no frames, and either
			// way ends here as an IOException.
			return false;
		}
	}

	/** Shows the GIF behind the URI; false when it is no GIF or cannot be read. */
	static boolean setUri(ImageView view, Uri uri) {
		if (uri == null) {
			return false;
		}
		try {
			InputStream in = view.getContext().getContentResolver().openInputStream(uri);
			// readAll closes the stream. A null stream or any runtime failure also ends as false.
			show(view, true, new GifDrawable(GifDrawable.readAll(in)));
			return true;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	private static void show(ImageView view, boolean isSrc, GifDrawable drawable) {
		if (isSrc) {
			view.setImageDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
		// Playback starts at once, before the view first draws.
		drawable.start();
	}
}
