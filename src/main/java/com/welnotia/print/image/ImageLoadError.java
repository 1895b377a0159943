/*
 * ImageLoader.loadImage builds it with the URL as the message and the fetch error as the cause.
 */
package com.welnotia.print.image;

/**
 * Why an image could not be loaded.
 */
public class ImageLoadError extends Exception {

	public ImageLoadError(String message, Throwable cause) {
		super(message, cause);
	}
}
