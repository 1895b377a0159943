package com.welnotia.print.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that can turn to its next page by itself every few seconds. A touch pauses the
 * turning until the finger is lifted.
 */
public class ScrollerViewPager extends ViewPager {
	private static final long INTERVAL = 4000;
	private boolean mAutoScroll;

	private final Runnable mNextPage = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			postDelayed(this, INTERVAL);
		}
	};

	public ScrollerViewPager(Context context) {
		super(context);
	}

	public ScrollerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		mAutoScroll = true;
		removeCallbacks(mNextPage);
		postDelayed(mNextPage, INTERVAL);
	}

	public void stopAutoScroll() {
		mAutoScroll = false;
		removeCallbacks(mNextPage);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			removeCallbacks(mNextPage);
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mAutoScroll) {
			removeCallbacks(mNextPage);
			postDelayed(mNextPage, INTERVAL);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoScroll) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mNextPage);
		super.onDetachedFromWindow();
	}
}
