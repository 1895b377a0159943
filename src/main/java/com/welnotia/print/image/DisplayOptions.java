/*
 * An immutable value passed to ImageLoader.display. Its width and height also become part of the
 * cache key, so the same URL at two sizes is cached twice. A resource id of 0 shows no drawable.
 */
package com.welnotia.print.image;

/**
 * How ImageLoader shows an image: the drawable while loading, the one on failure, and the size
 * (px) the image is decoded down to; 0 keeps the full size.
 */
public class DisplayOptions {

	public final int placeholderResId;
	public final int failureResId;
	public final int width;
	public final int height;

	public DisplayOptions(int placeholderResId, int failureResId, int width, int height) {
		this.placeholderResId = placeholderResId;
		this.failureResId = failureResId;
		this.width = width;
		this.height = height;
	}
}
