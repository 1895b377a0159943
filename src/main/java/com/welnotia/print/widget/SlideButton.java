/*
 * Draws a pill-shaped on/off switch whose knob follows the finger and then slides to one end when
 * the finger lifts. While dragging, onTouchEvent sets start directly. On release it flips ischeck,
 * tells the listener at once, and starts a worker thread that steps start one pixel per sleep
 * interval toward the new end. Each step goes through handler, which only asks for a redraw, and
 * draw rebuilds the picture from start, width and height. The thread field is both the running
 * slide and its stop signal: a worker keeps going only while it is still the one stored there.
 */
package com.welnotia.print.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnotia.print.R;
import com.welnotia.print.util.ResourceUtils;

/**
 * 类描述:自定义View,实现自定义的SlideButton
 * 
 */
public class SlideButton extends View {
	/**
	 * start is the x position of the knob centre in pixels, kept in [height/2, width - height/2];
	 * 0 means not set yet, and draw turns it into the end that matches the check state.
	 */
	private int start = 0;
	private final int MARGINS = 4;
	private int height = 0;
	private int width = 0;
	private boolean ischeck = false;

	private volatile Thread thread = null;
	private Handler handler = null;

	/**
	 * Milliseconds between one-pixel steps, so sliding 60 pixels takes at least 60 ms.
	 */
	private long sleep = 1;

	private OnCheckListenner oncheck = null;

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlideButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SlideButton(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Created without a looper argument, so messages run on the thread that builds the view;
		// the message number is ignored and each message only triggers a redraw.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				SlideButton.this.postInvalidate();
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void draw(Canvas canvas) {
		// width and height are refreshed on every draw and read by onTouchEvent and setcheck, so
		// both are 0 until the first draw.
		height = getHeight();
		width = getWidth();
		// Example: with width 100 and height 40, an unset start becomes 20 (unchecked, left end)
		// or 80 (checked, right end).
		if (start == 0) {
			start = ischeck ? width - height / 2 : height / 2;
		}
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(ResourceUtils.getColor(R.color.verify_code_bg_frame_color_enable));
		RectF rect = new RectF(0, 0, width, height);
		canvas.drawRoundRect(rect, height / 2, height / 2, paint);
		// Fill and knob go into an offscreen bitmap: the filled part runs from the left edge to
		// the knob's right edge at start + height/2, and the bitmap is then laid over the
		// background track.
		Bitmap bPaint = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		paint.setColor(ResourceUtils.getColor(R.color.dialog_btn_text_color));
		Canvas paintCanvas = new Canvas(bPaint);
		RectF paintRect = new RectF(0, 0, start + height / 2, height);
		paintCanvas.drawRoundRect(paintRect, height / 2, height / 2, paint);

		// In the left half, a full-size circle in the track colour goes under the knob, so the
		// ring left by the MARGINS inset shows the track colour rather than the fill colour.
		if (start < width / 2) {// 滑块位于开关左半边
			paint.setColor(ResourceUtils.getColor(R.color.verify_code_bg_frame_color_enable));
			paintCanvas.drawCircle(start - height / 2 + height / 2, height / 2, height / 2, paint);
		}
		paint.setColor(ResourceUtils.getColor(R.color.white));
		// The knob is centred at start with a radius MARGINS smaller than half the height; for
		// height 40 that is radius 16.
		paintCanvas.drawCircle(start - height / 2 + height / 2, height / 2, height / 2 - MARGINS, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		canvas.drawBitmap(bPaint, 0, 0, paint);
		super.draw(canvas);
	}

	public boolean getIscheck() {
		return ischeck;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled switch still returns true, so it takes touches without moving.
		if (!isEnabled())
			return true;

		// Keeps parents such as scrolling lists from taking over a horizontal drag.
		getParent().requestDisallowInterceptTouchEvent(true);
		if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
			// Example: with width 100 and height 40, a touch at x 5 clamps to 20 and one at x 97
			// clamps to 80.
			start = (int) event.getX();

			if (start < height / 2) {
				start = height / 2;
			} else if (start > width - height / 2) {
				start = width - height / 2;
			}
			postInvalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// A slide still running from an earlier tap is stopped before the next one starts.
			Thread last = thread;
			// Clearing the field makes the old worker's loop test fail; join then waits until that
			// worker has exited, so two workers never change start at once.
			thread = null;
			if (last != null) {
				try {
					last.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The new state is the opposite of the old one no matter where the drag left the knob,
			// and the slide starts from that spot.
			if (ischeck) {// 滑块从右边滑动到最左边(true--->false)
				ischeck = false;
				thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// The worker changes start while draw reads it on the UI thread, with no
						// lock; the loop ends at height/2 or once thread no longer points at this
						// worker.
						while (thread == Thread.currentThread() && start > height / 2) {
							try {
								Thread.sleep(sleep);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(start);
							start--;
						}
					}
				});
				thread.start();

			} else {// 滑块从左边滑动到最右边(false--->true)
				ischeck = true;
				thread = new Thread(new Runnable() {
					@Override
					public void run() {
						while (thread == Thread.currentThread() && start < width - height / 2) {
							try {
								Thread.sleep(sleep);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(start);
							start++;
						}
					}
				});
				thread.start();
			}
			// The listener hears the new state at once, before the slide has finished.
			if (oncheck != null) {
				oncheck.ischeck(ischeck);
			}
		}

		return true;
	}

	public void setOnCheckListenner(OnCheckListenner oc) {
		oncheck = oc;
	}

	/**
	 * 设置选中状态
	 * 
	 * @param b 是否选中
	 */
	public void setcheck(boolean b) {
		// Jumps straight to the end without a slide and without calling the listener; before the
		// first draw both ends are 0, which draw treats as unset and recomputes from ischeck.
		ischeck = b;
		if (ischeck) {
			start = width - height / 2;
		} else {
			start = height / 2;
		}
		handler.sendEmptyMessage(start);
	}

	public interface OnCheckListenner {
		void ischeck(boolean b);
	}
}
