/*
 * ImageLoader.loadImage calls onLoadingStarted on the calling thread. It then calls
 * onLoadingComplete at once on a cache hit, or later posts onLoadingComplete or onLoadingFailed to
 * the main thread.
 */
package com.welnotia.print.image;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Hears about one ImageLoader.loadImage call, on the main thread. view is null there.
 */
public interface ImageLoadListener {

	void onLoadingStarted(String uri, View view);

	void onLoadingFailed(String uri, View view, ImageLoadError failReason);

	void onLoadingComplete(String uri, View view, Bitmap bitmap);

	void onLoadingCancelled(String uri, View view);
}
