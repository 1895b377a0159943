/*
 * ScrollView that slides a separate view, given through setAutoShowView, up out of sight when the
 * user scrolls down and back into place when they scroll up or return near the top.
 * onScrollChanged filters scroll events by position and a one-second throttle, change picks a
 * direction from the scroll delta, and slideview runs the animation and sets the final visibility
 * when it ends. Until a view is set, scrolling does nothing extra.
 */
package com.welnotia.print.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import java.util.Calendar;
import java.util.Locale;

public class AutoShowTitleScrollView extends ScrollView {

	private View mAutoShowView;
	/**
	 * Time in ms of the last direction check; 0 means none has run yet, so the first check past
	 * the header runs at once.
	 */
	private long mChangeTime = 0;
	final private long mIntervalTime = 1000;
	final private int mIntervalDistance = 10;
	final private int mIntervalHead = 50;

	public AutoShowTitleScrollView(Context context) {
		super(context);
	}

	public AutoShowTitleScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AutoShowTitleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A positive delta means the content moved up. Example: t=300, oldT=280 gives 20 > 10, so a
	 * visible view hides; t=280, oldT=300 gives -20, so a hidden view shows. A delta of 10 or less
	 * either way leaves the view as it is.
	 */
	private void change(int newT, int oldT) {
		if (newT - oldT > mIntervalDistance && mAutoShowView.getVisibility() == View.VISIBLE) {
			slideview(View.GONE);
		} else if (newT - oldT < -mIntervalDistance && mAutoShowView.getVisibility() != View.VISIBLE) {
			slideview(View.VISIBLE);
		} else if (newT == 0 && mAutoShowView.getVisibility() != View.VISIBLE) {
			slideview(View.VISIBLE);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mAutoShowView == null) {
			return;
		}
		// Within the first 50px the view is forced visible, and the throttle is not applied.
		if (t > mIntervalHead) {
			// 用时间大于固定时间来判断动画的执行，防止快速滑动时的动画冲突
			long now = Calendar.getInstance(Locale.CHINA).getTimeInMillis();
			if (mChangeTime == 0) {
				change(t, oldt);
				mChangeTime = now;
			} else {
				// Example: a check at now=5000 blocks further checks until now passes 6000, so
				// scroll events in that second are dropped.
				if (now - mChangeTime > mIntervalTime) {
					change(t, oldt);
					mChangeTime = now;
				}
			}
		} else {
			if (mAutoShowView.getVisibility() != View.VISIBLE) {
				slideview(View.VISIBLE);
			}
		}
	}

	public void setAutoShowView(View view) {
		this.mAutoShowView = view;
	}

	public void slideview(final int visibility) {
		TranslateAnimation a = null;
		if (visibility == View.VISIBLE) {
			// Showing starts its own height up, where hiding left it, and slides down into place.
			// Hiding moves it up by its own height.
			a = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -mAutoShowView.getHeight(), Animation.ABSOLUTE, 0);
		} else {
			a = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -mAutoShowView.getHeight());
		}
		a.setInterpolator(new OvershootInterpolator());
		a.setDuration(1000);
		a.setStartOffset(0);
		a.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Visibility changes only when the 1s animation ends; until then getVisibility,
				// which change and onScrollChanged read, still reports the old state.
				mAutoShowView.setVisibility(visibility);
			}
		});
		mAutoShowView.startAnimation(a);
	}
}
