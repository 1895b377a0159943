/*
 * Maps a preset code to a new DisplayOptions on each call. Unknown codes get the placeholder and
 * failure drawables at full size.
 */
package com.welnotia.print.image;

import com.welnotia.print.R;

/**
 * Display presets by code.
 */
public class ImageOptions {

	public static DisplayOptions create(int code) {
		switch (code) {
		case 100: // avatar, shown in round views
			return new DisplayOptions(R.drawable.image_avatar, R.drawable.image_avatar, 160, 160);
		case 101: // store, map marker, product
			return new DisplayOptions(R.drawable.image_placeholder, R.drawable.image_failed, 320, 320);
		case 102: // document thumbnail
			return new DisplayOptions(R.drawable.image_placeholder, R.drawable.image_failed, 240, 320);
		case 103: // banner
			return new DisplayOptions(R.drawable.image_placeholder, R.drawable.image_failed, 720, 360);
		case 104: // product grid
			return new DisplayOptions(R.drawable.image_placeholder, R.drawable.image_failed, 360, 360);
		case 106: // activity icon: nothing shows until it is loaded
			// Ids of 0 make ImageLoader clear the view, both while loading and on failure.
			return new DisplayOptions(0, 0, 120, 120);
		default:
			return new DisplayOptions(R.drawable.image_placeholder, R.drawable.image_failed, 0, 0);
		}
	}
}
