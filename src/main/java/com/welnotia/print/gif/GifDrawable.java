/*
 * Turns GIF bytes into a fixed array of full-size frame bitmaps at construction, then animates by
 * scheduling mNextFrame through the drawable callback with each frame's own delay. frameIndex is
 * the shared cursor: draw reads it, the runnable advances it, and Helper converts it to and from a
 * time in milliseconds for saved state. Scheduling only takes effect while a callback is attached,
 * and after recycle nothing is drawn again.
 */
package com.welnotia.print.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An animated GIF drawable. The GIF is split into its frames, each decoded by the platform's
 * BitmapFactory and drawn over the frames before it; playback follows the frame delays in a loop.
 */
public class GifDrawable extends Drawable implements Animatable {

	/** Saves and restores the playback position for GifViewSavedState. */
	final Helper helper = new Helper();
	/** Index of the frame on screen. */
	int frameIndex;

	private final Bitmap[] mFrames;
	private final int[] mDelays;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private boolean mRunning;
	private boolean mRecycled;

	private final Runnable mNextFrame = new Runnable() {
		@Override
		public void run() {
			// Wraps to frame 0 after the last frame, so playback loops forever; the next delay is
			// read from the new frame.
			frameIndex = (frameIndex + 1) % mFrames.length;
			invalidateSelf();
			scheduleNext();
		}
	};

	public GifDrawable(Resources res, int resId) throws IOException {
		this(readAll(res.openRawResource(resId)));
	}

	GifDrawable(byte[] gif) throws IOException {
		List<Bitmap> frames = new ArrayList<Bitmap>();
		List<Integer> delays = new ArrayList<Integer>();
		decode(gif, frames, delays);
		mFrames = frames.toArray(new Bitmap[0]);
		mDelays = new int[mFrames.length];
		for (int i = 0; i < mDelays.length; i++) {
			mDelays[i] = delays.get(i);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Walks the GIF blocks; each image (with its control extension) is wrapped as a one-frame GIF
	 * sharing the header and global colour table, decoded, and drawn onto the running canvas.
	 */
	private static void decode(byte[] gif, List<Bitmap> frames, List<Integer> delays) throws IOException {
		if (gif.length < 13 || gif[0] != 'G' || gif[1] != 'I' || gif[2] != 'F') {
			throw new IOException("not a GIF");
		}
		int width = u16(gif, 6), height = u16(gif, 8);
		// Blocks start after the 13-byte header plus the global colour table, which is present
		// when flag bit 0x80 is set. The table holds 3 bytes for each of 2^(n+1) entries, so size
		// bits 7 give 3 << 8 = 768 bytes.
		int pos = 13 + ((gif[10] & 0x80) != 0 ? 3 << ((gif[10] & 7) + 1) : 0);
		int headerEnd = pos;
		// A frame without its own control block gets a 100 ms delay.
		int controlStart = -1, delay = 100;
		Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(canvasBitmap);
		try {
			// Per the GIF format, 0x3B is the trailer, 0x21 starts an extension and 0x2C starts an
			// image descriptor. Any other byte stops the walk.
			while (pos < gif.length && gif[pos] != 0x3B) {
				int blockStart = pos;
				if (gif[pos] == 0x21) {
					if ((gif[pos + 1] & 0xFF) == 0xF9) {
						controlStart = blockStart;
						// Delays are stored in hundredths of a second, so 5 becomes 50 ms. Values
						// under 20 ms, such as 0 or 10, are treated as 100 ms.
						int d = u16(gif, pos + 4) * 10;
						delay = d < 20 ? 100 : d;
					}
					pos = skipSubBlocks(gif, pos + 2);
				} else if (gif[pos] == 0x2C) {
					int flags = gif[pos + 9];
					// Skips the 10-byte image descriptor and any local colour table, then the LZW
					// code-size byte, then the data sub-blocks.
					pos += 10 + ((flags & 0x80) != 0 ? 3 << ((flags & 7) + 1) : 0);
					pos = skipSubBlocks(gif, pos + 1);
					// The one-frame GIF starts at the pending control block, so its transparency
					// settings reach the decoder along with the image.
					int start = controlStart >= 0 ? controlStart : blockStart;
					ByteArrayOutputStream frameGif = new ByteArrayOutputStream();
					frameGif.write(gif, 0, headerEnd);
					frameGif.write(gif, start, pos - start);
					frameGif.write(0x3B);
					byte[] bytes = frameGif.toByteArray();
					Bitmap frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					if (frame != null) {
						// Each decoded frame is painted over the earlier ones and a snapshot is
						// copied, so a frame covering part of the area shows on top of what came
						// before.
						canvas.drawBitmap(frame, 0, 0, null);
						frame.recycle();
						frames.add(canvasBitmap.copy(Bitmap.Config.ARGB_8888, false));
						delays.add(delay);
					}
					// Control state is cleared so the next image does not reuse this frame's delay
					// or control block.
					controlStart = -1;
					delay = 100;
				} else {
					break;
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// A cut-off file keeps the frames read so far
		}
		// Only the working canvas is freed; the list keeps its own copies.
		canvasBitmap.recycle();
		if (frames.isEmpty()) {
			throw new IOException("no GIF frame decoded");
		}
	}

	private static int u16(byte[] gif, int pos) {
		return (gif[pos] & 0xFF) | (gif[pos + 1] & 0xFF) << 8;
	}

	private static int skipSubBlocks(byte[] gif, int pos) {
		// Each sub-block is a length byte followed by that many data bytes. A zero length ends the
		// run, and the returned position is just past it.
		while (gif[pos] != 0) {
			pos += (gif[pos] & 0xFF) + 1;
		}
		return pos + 1;
	}

	private void scheduleNext() {
		if (mRunning && mFrames.length > 1) {
			// The delay of the frame now on screen decides when the next one appears.
			scheduleSelf(mNextFrame, SystemClock.uptimeMillis() + mDelays[frameIndex]);
		}
	}

	@Override
	public void start() {
		// A single-frame GIF is marked running but never schedules anything.
		if (!mRunning && !mRecycled) {
			mRunning = true;
			scheduleNext();
		}
	}

	@Override
	public void stop() {
		mRunning = false;
		unscheduleSelf(mNextFrame);
	}

	@Override
	public boolean isRunning() {
		return mRunning;
	}

	/** Goes back to the first frame; a running animation goes on from there. */
	public void reset() {
		unscheduleSelf(mNextFrame);
		frameIndex = 0;
		invalidateSelf();
		scheduleNext();
	}

	/** Shows the frame at the given time (ms, within one loop) and plays on from it. */
	public void startAnimation(long position) {
		stop();
		frameIndex = helper.frameAt(position);
		invalidateSelf();
		start();
	}

	/** Stops and frees the frames; the drawable draws nothing afterwards. */
	public void recycle() {
		stop();
		mRecycled = true;
		for (Bitmap frame : mFrames) {
			frame.recycle();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (!mRecycled) {
			canvas.drawBitmap(mFrames[frameIndex], null, getBounds(), mPaint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return mFrames[0].getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mFrames[0].getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	class Helper {

		/** The state is the start time (ms) of the frame on screen and the frame count. */
		long[] getSavedState() {
			// A frame's start time is the sum of the delays before it; with delays 100, 200 and
			// 50, frame 2 starts at 300 ms.
			return new long[] { positionOf(frameIndex), mFrames.length };
		}

		/**
		 * Returns the position to resume from: the saved one when it was saved from a GIF with as
		 * many frames, else the start of frame {@code current}.
		 */
		long restoreSavedState(long[] state, int current) {
			// A different frame count means the saved time may not fit this GIF, so it falls back
			// to the start of the frame passed in.
			if (state.length == 2 && state[1] == mFrames.length) {
				return state[0];
			}
			return positionOf(current);
		}

		private long positionOf(int index) {
			long position = 0;
			for (int i = 0; i < index && i < mDelays.length; i++) {
				position += mDelays[i];
			}
			return position;
		}

		private int frameAt(long position) {
			int index = 0;
			// Advances while the end time t of the current frame is at or before position, capped
			// at the last frame, with no wrap past one loop. With delays 100, 200 and 50, position
			// 250 gives frame 1 and 1000 gives frame 2.
			for (long t = mDelays[0]; t <= position && index < mDelays.length - 1; t += mDelays[++index]) {
			}
			return index;
		}
	}
}
