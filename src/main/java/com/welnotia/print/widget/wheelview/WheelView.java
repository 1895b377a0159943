/*
 * Draws a wheel by rendering adapter item views straight onto its canvas, never as children, at
 * mCurrentItem plus or minus three rows, shifted by mOffset. Touch drags and Scroller animations
 * all go through scrollItems, which moves mOffset and steps mCurrentItem each time it passes half
 * a row, so listeners hear of every item crossed. A fling runs frame by frame in scrollStep and
 * then hands over to settle, which animates the leftover offset to zero. Row height comes from
 * measuring adapter item 0 once and is measured again after each adapter change.
 */
package com.welnotia.print.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of the items of a WheelViewAdapter, with the current item in the middle
 * between two lines. It is dragged and flung by touch and then settles on an item; a tap on an
 * item tells the clicking listeners. Every change of the current item, by touch or by
 * setCurrentItem, tells the changing listeners.
 */
public class WheelView extends View {
	/** Items shown at once; the current one is in the middle. */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Modes for scrollStep; 0 means no animation, and a frame that is still queued then does
	 * nothing.
	 */
	private static final int MODE_FLING = 1;
	private static final int MODE_SETTLE = 2;

	private WheelViewAdapter mViewAdapter;
	private int mCurrentItem;
	/** Drag distance of the items from their rest place, in pixels; positive is down. */
	private float mOffset;
	private int mItemHeight;
	/** Parent handed to the adapter; item views are drawn, never attached. */
	private final LinearLayout mItemsParent;
	/**
	 * One cached view per drawn slot: VISIBLE_ITEMS plus one above and one below, so a row
	 * scrolled half in is drawn too; slot k+3 holds item mCurrentItem+k and goes back to the
	 * adapter as convertView.
	 */
	private final View[] mItemViews = new View[VISIBLE_ITEMS + 2];

	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();

	private final Scroller mScroller;
	private int mScrollMode;
	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			scrollStep();
		}
	};
	/**
	 * Scroller Y already applied, so each frame passes only the difference to scrollItems; reset
	 * to 0 whenever a scroll starts from 0.
	 */
	private int mLastScrollerY;
	private VelocityTracker mVelocityTracker;
	private float mDownY;
	private float mLastY;
	private boolean mDragging;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;

	private final Paint mLinePaint = new Paint();
	private final GradientDrawable mTopShade;
	private final GradientDrawable mBottomShade;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemsParent = new LinearLayout(context);
		mItemsParent.setOrientation(LinearLayout.VERTICAL);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		mLinePaint.setColor(0xFF5DD597);
		mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		int[] shade = new int[] { 0xEEFFFFFF, 0x00FFFFFF };
		mTopShade = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shade);
		mBottomShade = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shade);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mViewAdapter = adapter;
		// Zero makes getItemHeight measure the new adapter's first item; the cached views are
		// dropped because the old adapter made them.
		mItemHeight = 0;
		for (int i = 0; i < mItemViews.length; i++) {
			mItemViews[i] = null;
		}
		// The current index stays (a listener may rebuild the adapter while its wheel is moving),
		// only kept inside the new range.
		mCurrentItem = Math.max(0, Math.min(mCurrentItem, getItemsCount() - 1));
		requestLayout();
		invalidate();
	}

	private int getItemsCount() {
		return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** An index outside the adapter is ignored. Animated, the wheel turns through the items between. */
	public void setCurrentItem(int index, boolean animated) {
		if (index < 0 || index >= getItemsCount()) {
			return;
		}
		if (animated) {
			// Distance from where the items are now to index's rest place: from item 5 to item 3
			// with 60 px rows and no offset it is (5-3)*60 = 120 px down, and scrollItems steps
			// through items 4 and 3 on the way. Animating to the current item still runs and
			// clears any leftover offset.
			scrollWith(MODE_SETTLE, Math.round((mCurrentItem - index) * getItemHeight() - mOffset), 400);
		} else if (index != mCurrentItem) {
			// Stopping the scroller keeps a running fling or settle from moving the wheel off the
			// item just set; its queued frame then finds the scroller finished and only ends its
			// mode.
			mScroller.forceFinished(true);
			mOffset = 0;
			changeCurrentItem(index);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.remove(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		mClickingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		int old = mCurrentItem;
		mCurrentItem = index;
		// A copy, because listeners remove and add listeners while being told.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private int getItemHeight() {
		if (mItemHeight == 0) {
			// Measured unconstrained, so the height is what item 0 asks for, padding and text size
			// included; only a positive result is cached.
			View item = getItemsCount() > 0 ? mViewAdapter.getItem(0, null, mItemsParent) : null;
			if (item != null) {
				item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				mItemHeight = item.getMeasuredHeight();
			}
			if (mItemHeight <= 0) {
				// The 40 dp fallback is not cached, so a later call measures again once the
				// adapter has items.
				return (int) (40 * getResources().getDisplayMetrics().density);
			}
		}
		return mItemHeight;
	}

	/** Moves the items by dy pixels, stepping the current item each time half an item passes. */
	private void scrollItems(float dy) {
		int height = getItemHeight();
		int count = getItemsCount();
		mOffset += dy;
		// Each pass moves one item and takes a whole row off the offset, keeping it within half a
		// row of the rest place: with 60 px rows an offset of 50 becomes -10 with one step back,
		// and 130 becomes 70, then 10, with two steps.
		while (mOffset > height / 2f && mCurrentItem > 0) {
			mOffset -= height;
			changeCurrentItem(mCurrentItem - 1);
		}
		while (mOffset < -height / 2f && mCurrentItem < count - 1) {
			mOffset += height;
			changeCurrentItem(mCurrentItem + 1);
		}
		// At either end the items give only a third of an item.
		if (mCurrentItem <= 0) {
			// With 60 px rows the cap is 20 px past the first or last item; with a single item
			// both caps apply.
			mOffset = Math.min(mOffset, height / 3f);
		}
		if (mCurrentItem >= count - 1) {
			mOffset = Math.max(mOffset, -height / 3f);
		}
		invalidate();
	}

	private void scrollWith(int mode, int distance, int duration) {
		// startScroll from 0 pairs with mLastScrollerY = 0, so the first frame's delta is all the
		// progress made so far.
		mScroller.forceFinished(true);
		mScrollMode = mode;
		mLastScrollerY = 0;
		mScroller.startScroll(0, 0, 0, distance, duration);
		startSteps();
	}

	private void startSteps() {
		// Removing first keeps one frame chain running; without it each start would add another
		// chain that reposts itself every frame.
		removeCallbacks(mScrollStep);
		postOnAnimation(mScrollStep);
	}

	/** Brings the nearest item to rest in the middle. */
	private void settle() {
		// Rounded, so a leftover under half a pixel is just cleared instead of starting a 200 ms
		// scroll of zero pixels.
		if (Math.round(mOffset) != 0) {
			scrollWith(MODE_SETTLE, Math.round(-mOffset), 200);
		} else {
			mOffset = 0;
			invalidate();
		}
	}

	/** One animation frame of a fling or a settle. */
	private void scrollStep() {
		// A frame still queued after ACTION_DOWN cleared the mode stops here and doesn't repost,
		// which ends the chain.
		if (mScrollMode == 0) {
			return;
		}
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			scrollItems(y - mLastScrollerY);
			mLastScrollerY = y;
		}
		if (mScroller.isFinished()) {
			int mode = mScrollMode;
			mScrollMode = 0;
			if (mode == MODE_FLING) {
				// A fling stops wherever its velocity runs out, not on a row, so settle brings it
				// to rest on one.
				settle();
			} else {
				// Distances are whole pixels, so a settle can leave a fraction behind, e.g. an
				// offset of 10.4 scrolled by -10 leaves 0.4, which is cleared here.
				mOffset = 0;
				invalidate();
			}
		} else {
			postOnAnimation(mScrollStep);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A touch stops any fling or settle where it is, so the finger picks the wheel up
				// mid-motion.
				mScroller.forceFinished(true);
				mScrollMode = 0;
				mDownY = mLastY = event.getY();
				mDragging = false;
				if (getParent() != null) {
					// Keeps scrolling parents from taking the vertical drag away from the wheel.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves are ignored until the finger is past the touch slop from the down point,
				// and a release before then counts as a tap; once dragging, each move applies only
				// the change since the last event.
				if (!mDragging && Math.abs(event.getY() - mDownY) > mTouchSlop) {
					mDragging = true;
				}
				if (mDragging) {
					scrollItems(event.getY() - mLastY);
				}
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				if (mDragging) {
					// Pixels per second, capped at the system maximum; positive is downward, like
					// mOffset.
					mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
					float velocity = mVelocityTracker.getYVelocity();
					if (Math.abs(velocity) > mMinFlingVelocity) {
						mScroller.forceFinished(true);
						mScrollMode = MODE_FLING;
						mLastScrollerY = 0;
						// The fling may travel at most the whole item list's height either way;
						// the end caps in scrollItems hold the wheel at the first and last items
						// meanwhile.
						int range = getItemsCount() * getItemHeight();
						mScroller.fling(0, 0, 0, (int) velocity, 0, 0, -range, range);
						startSteps();
					} else {
						settle();
					}
				} else {
					// Maps the tap to a row counted from the middle, ignoring mOffset: with a 300
					// px view, 60 px rows and item 10 current, y = 40 gives round((40 - 150) / 60)
					// = round(-1.83) = -2, so item 8.
					int index = mCurrentItem + Math.round((event.getY() - getHeight() / 2f) / getItemHeight());
					if (index >= 0 && index < getItemsCount()) {
						for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(mClickingListeners)) {
							listener.onItemClicked(this, index);
						}
					}
					// Also run after a tap, so a wheel stopped mid-fling by ACTION_DOWN still
					// comes to rest on a row.
					settle();
				}
				recycleVelocityTracker();
				break;
			case MotionEvent.ACTION_CANCEL:
				settle();
				recycleVelocityTracker();
				break;
		}
		return true;
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 80 dp of width and five rows of height plus padding; resolveSize lets the
		// parent's spec cut these down or, when exact, replace them.
		int width = (int) (80 * getResources().getDisplayMetrics().density) + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getItemHeight();
		// Top of the middle row; the view's own height can differ from five rows when the parent
		// sets it, and the middle row stays centred either way.
		float centerTop = (getHeight() - height) / 2f;
		if (mViewAdapter != null) {
			int half = mItemViews.length / 2;
			int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			for (int k = -half; k <= half; k++) {
				int index = mCurrentItem + k;
				int slot = k + half;
				// Slots past either end still get a view from getEmptyItem, cached like the rest;
				// a null from either call leaves the slot undrawn.
				View item = index >= 0 && index < getItemsCount()
						? mViewAdapter.getItem(index, mItemViews[slot], mItemsParent)
						: mViewAdapter.getEmptyItem(mItemViews[slot], mItemsParent);
				mItemViews[slot] = item;
				if (item == null) {
					continue;
				}
				// Measured and laid out every frame at the row size, because the views are never
				// attached and nothing else gives them bounds.
				item.measure(widthSpec, heightSpec);
				item.layout(0, 0, width, height);
				int save = canvas.save();
				// Row k sits k rows from the middle plus the drag offset, e.g. k = -1, 60 px rows,
				// centerTop 120 and offset 20 draw at y = 80.
				canvas.translate(0, centerTop + k * height + mOffset);
				item.draw(canvas);
				canvas.restoreToCount(save);
			}
		}
		// The shades fade the rows above and below the middle one, and the two lines are drawn
		// last, on top of them.
		mTopShade.setBounds(0, 0, width, (int) centerTop);
		mTopShade.draw(canvas);
		mBottomShade.setBounds(0, (int) (centerTop + height), width, getHeight());
		mBottomShade.draw(canvas);
		canvas.drawLine(0, centerTop, width, centerTop, mLinePaint);
		canvas.drawLine(0, centerTop + height, width, centerTop + height, mLinePaint);
	}
}
