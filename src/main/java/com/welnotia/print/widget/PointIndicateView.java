/*
 * Draws mCount dots centred in the view and colours the one at mSelected. setViewPager binds it to
 * a ViewPager. It moves the pager to the start page, maps that page to a dot, and registers a page
 * listener that updates mSelected, redraws and passes every pager event on to the caller's
 * listener. Binding again first removes the listener from the previous pager, so only one pager
 * drives the dots.
 */
package com.welnotia.print.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, with the dot of the pager's current page highlighted.
 */
public class PointIndicateView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The radius and gap are fixed at 3 dp and 6 dp when the view is built.
	 */
	private final float mRadius;
	private final float mGap;
	private int mCount;
	private int mSelected;
	private boolean mCycle;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mPagerListener;

	public PointIndicateView(Context context) {
		this(context, null);
	}

	public PointIndicateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mGap = 6 * density;
	}

	/**
	 * Follows the pager. With cycle set and an adapter of more pages than dots (an endless
	 * banner), page p shows dot p % count and the pager starts in the middle of its pages, so that
	 * it can be swiped both ways; start is the dot to start on.
	 */
	public void setViewPager(ViewPager pager, int count, int start, boolean cycle, final OnPageChangeListener listener) {
		if (mPager != null && mPagerListener != null) {
			mPager.removeOnPageChangeListener(mPagerListener);
		}
		mPager = pager;
		mCount = count;
		mCycle = cycle;
		int first = start;
		if (cycle && count > 0 && pager.getAdapter() != null && pager.getAdapter().getCount() > count) {
			int middle = pager.getAdapter().getCount() / 2;
			// Rounds the middle page down to a multiple of count so that the start page maps to
			// dot start. Example: 1000 pages and 3 dots give middle 500, which becomes 500 - 2 =
			// 498, and with start 1 the pager opens on page 499, whose dot is 499 % 3 = 1.
			first = middle - middle % count + start;
		}
		// Passing false skips the scroll animation.
		pager.setCurrentItem(first, false);
		mSelected = indexOf(first);
		mPagerListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mSelected = indexOf(position);
				invalidate();
				if (listener != null) {
					listener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (listener != null) {
					listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (listener != null) {
					listener.onPageScrollStateChanged(state);
				}
			}
		};
		pager.addOnPageChangeListener(mPagerListener);
		requestLayout();
		invalidate();
	}

	private int indexOf(int position) {
		// Without cycle, the page position is the dot index itself.
		return mCycle && mCount > 0 ? position % mCount : position;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, 4 dots at density 2 have radius 6 and gap 12, giving 4 * 12 + 3 * 12 = 84
		// px, plus padding.
		int width = (int) Math.ceil(mCount * 2 * mRadius + Math.max(0, mCount - 1) * mGap) + getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float total = mCount * 2 * mRadius + Math.max(0, mCount - 1) * mGap;
		// Centres the row in the view's width, and x starts at the centre of the first dot.
		float x = (getWidth() - total) / 2f + mRadius;
		float y = getHeight() / 2f;
		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(i == mSelected ? 0xFF5DD597 : 0xFFD0D0D0);
			canvas.drawCircle(x, y, mRadius, mPaint);
			// Each centre is one diameter plus one gap past the previous centre.
			x += 2 * mRadius + mGap;
		}
	}

	public interface OnPageChangeListener {
		void onPageSelected(int position);

		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageScrollStateChanged(int state);
	}
}
