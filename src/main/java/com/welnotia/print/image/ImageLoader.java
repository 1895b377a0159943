/*
 * Has two entry points. display puts an image into an ImageView, and loadImage hands a full-size
 * bitmap to a listener. Both look in one LRU memory cache keyed by URL plus decode size. On a
 * miss, they run fetch on one of three worker threads and post the result to the main thread,
 * where it is cached and delivered. display also records in mPending the key each view last asked
 * for, so a late result for a view that has since been given another URL is cached but not shown.
 */
package com.welnotia.print.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.welnotia.print.http.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images from http(s) and file:// URLs off the main thread, keeps the decoded bitmaps in a
 * memory cache and hands them over on the main thread.
 */
public class ImageLoader {

	private static ImageLoader sInstance;

	private final LruCache<String, Bitmap> mCache;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** The cache key each view waits for; a view reused for another URL drops older results. */
	private final Map<ImageView, String> mPending = new WeakHashMap<ImageView, String>();
	/**
	 * At most three loads run at once and the rest wait in the pool's queue; the threads are
	 * daemons, so they do not keep the process alive.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "image-loader");
			thread.setDaemon(true);
			return thread;
		}
	});

	private ImageLoader() {
		// An eighth of the heap, counted in KB
		mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Sizes are counted in KB to match the limit; for example, a 320x320 ARGB_8888
				// bitmap counts as 400.
				return value.getByteCount() / 1024;
			}
		};
	}

	/**
	 * The context is ignored: the first call creates the single shared instance, and every caller
	 * shares its cache and threads.
	 */
	public static synchronized ImageLoader getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ImageLoader();
		}
		return sInstance;
	}

	/** Shows the image in the view, from memory at once when it was loaded before. Main thread. */
	public void display(final String url, final ImageView view, final DisplayOptions options) {
		if (view == null) {
			return;
		}
		// The decode size is part of the key, such as url#320x320, so each size is cached apart;
		// options must not be null.
		final String key = url + "#" + options.width + "x" + options.height;
		Bitmap cached = mCache.get(key);
		if (cached != null) {
			// A hit still clears the pending key, so an older load still running for this view
			// cannot later replace the bitmap set here.
			mPending.remove(view);
			view.setImageBitmap(cached);
			return;
		}
		// Recorded before the load starts, so the posted result can check whether this view still
		// wants it.
		mPending.put(view, key);
		setResource(view, options.placeholderResId);
		// A null or empty url shows the failure drawable at once, with no fetch.
		if (TextUtils.isEmpty(url)) {
			mPending.remove(view);
			setResource(view, options.failureResId);
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = fetch(url, options.width, options.height);
				} catch (IOException e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							// Cached even if the view has moved on, so the next request for the
							// same key is a hit.
							mCache.put(key, result);
						}
						// A stale result: the view now waits for another key, or for none after a
						// cache hit.
						if (!key.equals(mPending.get(view))) {
							return;
						}
						mPending.remove(view);
						if (result != null) {
							view.setImageBitmap(result);
						} else {
							setResource(view, options.failureResId);
						}
					}
				});
			}
		});
	}

	/** Loads the full-size image and hands it to the listener on the main thread. */
	public void loadImage(final String url, final ImageLoadListener listener) {
		listener.onLoadingStarted(url, null);
		// Matches the key display builds for 0x0 options, so the two share full-size entries.
		final String key = url + "#0x0";
		Bitmap cached = mCache.get(key);
		if (cached != null) {
			listener.onLoadingComplete(url, null, cached);
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				IOException error = null;
				try {
					bitmap = fetch(url, 0, 0);
				} catch (IOException e) {
					error = e;
				}
				final Bitmap result = bitmap;
				final IOException failure = error;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							mCache.put(key, result);
							listener.onLoadingComplete(url, null, result);
						} else {
							listener.onLoadingFailed(url, null, new ImageLoadError(url, failure));
						}
					}
				});
			}
		});
	}

	private static void setResource(ImageView view, int resId) {
		if (resId > 0) {
			view.setImageResource(resId);
		} else {
			view.setImageDrawable(null);
		}
	}

	/** Reads and decodes the image, sampled down to about width x height when they are set. */
	private static Bitmap fetch(String url, int width, int height) throws IOException {
		InputStream in;
		if (url.startsWith("file://")) {
			in = new FileInputStream(url.substring("file://".length()));
		} else {
			HttpURLConnection conn = (HttpURLConnection) new URL(HttpClient.resolveUrl(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int code = conn.getResponseCode();
			if (code >= 300) {
				conn.disconnect();
				throw new IOException("HTTP " + code + " for " + url);
			}
			in = conn.getInputStream();
		}
		// The whole body is buffered because it is decoded twice, once for the bounds and once for
		// the pixels.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		byte[] data = out.toByteArray();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		opts.inSampleSize = 1;
		// Doubles the sample size while halving once more still covers both targets. For example,
		// 2000x1500 for 320x320 stops at 4 and decodes about 500x375; a width or height of 0 keeps
		// full size.
		while (width > 0 && height > 0 && opts.outWidth / (opts.inSampleSize * 2) >= width
				&& opts.outHeight / (opts.inSampleSize * 2) >= height) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		// Data BitmapFactory cannot decode gives null, which is turned into an IOException so
		// callers see a single failure path.
		if (bitmap == null) {
			throw new IOException("not an image: " + url);
		}
		return bitmap;
	}
}
