package com.welnotia.print.widget.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welnotia.print.R;

/**
 * A vertical LinearLayout holding a header LoadingLayout, the refreshable view (in a FrameLayout
 * that also takes the empty view) and a footer LoadingLayout. Pulling the view down at its top, or
 * up at its end, past the header's height starts a refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		/** The name the callers use for pull-from-start */
		public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;

		boolean canPullStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean canPullEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public static enum Orientation {
		VERTICAL
	}

	public interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Finger distance per pixel of pull */
	private static final float FRICTION = 2.0f;

	private static final int STATE_RESET = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	private Mode mMode = Mode.PULL_FROM_START;
	private int mState = STATE_RESET;
	/** The end being pulled or refreshed */
	private Mode mPullEnd = Mode.PULL_FROM_START;
	/** Set by setFirstLoading(true): the next setRefreshing() calls no listener */
	private boolean mFirstLoading;

	private final int mTouchSlop;
	private float mInitialY;
	private boolean mIsBeingDragged;

	private final T mRefreshableView;
	private final FrameLayout mRefreshableViewWrapper;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
			mMode = Mode.values()[a.getInt(R.styleable.PullToRefresh_ptrMode, 1)];
		}
		mRefreshableView = createRefreshableView(context, attrs);
		// The view was built from this layout's attributes: it must not share its id.
		mRefreshableView.setId(View.NO_ID);
		mHeaderLayout = new GifLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, a);
		mFooterLayout = new GifLoadingLayout(context, Mode.PULL_FROM_END, Orientation.VERTICAL, a);
		a.recycle();

		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		super.addView(mRefreshableViewWrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/** Builds the view that scrolls and is refreshed */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its start, so that a pull down may begin */
	protected abstract boolean isReadyForPullStart();

	/** Whether the refreshable view shows its end, so that a pull up may begin */
	protected abstract boolean isReadyForPullEnd();

	/**
	 * Children declared inside this layout in XML go into the refreshable view.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	protected final FrameLayout getRefreshableViewWrapper() {
		return mRefreshableViewWrapper;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/**
	 * With true, the next setRefreshing() only shows the header and calls no listener (the caller
	 * has made its request itself).
	 */
	public final void setFirstLoading(boolean firstLoading) {
		mFirstLoading = firstLoading;
	}

	/**
	 * Shows the header refreshing and calls the pull-down listener, unless setFirstLoading(true)
	 * came just before.
	 */
	public final void setRefreshing() {
		boolean callListener = !mFirstLoading;
		mFirstLoading = false;
		startRefreshing(Mode.PULL_FROM_START, callListener);
	}

	public final void onRefreshComplete() {
		if (mState != STATE_RESET) {
			mState = STATE_RESET;
			setLayoutSize(mHeaderLayout, 0);
			setLayoutSize(mFooterLayout, 0);
			mHeaderLayout.reset();
			mFooterLayout.reset();
		}
	}

	private void startRefreshing(Mode end, boolean callListener) {
		mState = STATE_REFRESHING;
		mPullEnd = end;
		LoadingLayout layout = getLoadingLayout(end);
		setLayoutSize(layout, layout.getContentSize());
		layout.refreshing();
		if (callListener) {
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onRefresh(this);
			}
			if (mOnRefreshListener2 != null) {
				if (end == Mode.PULL_FROM_END) {
					mOnRefreshListener2.onPullUpToRefresh(this);
				} else {
					mOnRefreshListener2.onPullDownToRefresh(this);
				}
			}
		}
	}

	private LoadingLayout getLoadingLayout(Mode end) {
		return end == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
	}

	private static void setLayoutSize(View view, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			view.setLayoutParams(lp);
		}
	}

	/** Starts a drag when the finger has moved past the slop towards an end that can be pulled */
	private boolean checkDragStart(float y) {
		if (mMode == Mode.DISABLED || mState == STATE_REFRESHING) {
			return false;
		}
		float dy = y - mInitialY;
		if (dy > mTouchSlop && mMode.canPullStart() && isReadyForPullStart()) {
			mPullEnd = Mode.PULL_FROM_START;
			mIsBeingDragged = true;
		} else if (dy < -mTouchSlop && mMode.canPullEnd() && isReadyForPullEnd()) {
			mPullEnd = Mode.PULL_FROM_END;
			mIsBeingDragged = true;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkDragStart(ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch (an empty view, for example).
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mIsBeingDragged || checkDragStart(ev.getY())) {
				onPull(ev.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (mState == STATE_RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					startRefreshing(mPullEnd, true);
				} else {
					onRefreshComplete();
				}
			}
			return true;
		}
		return false;
	}

	private void onPull(float y) {
		boolean fromStart = mPullEnd == Mode.PULL_FROM_START;
		float distance = fromStart ? y - mInitialY : mInitialY - y;
		int size = Math.max(0, Math.round(distance / FRICTION));
		LoadingLayout layout = getLoadingLayout(mPullEnd);
		setLayoutSize(layout, size);
		int threshold = layout.getContentSize();
		layout.onPull(size / (float) threshold);
		if (size >= threshold) {
			if (mState != STATE_RELEASE_TO_REFRESH) {
				mState = STATE_RELEASE_TO_REFRESH;
				layout.releaseToRefresh();
			}
		} else if (mState != STATE_PULL_TO_REFRESH) {
			mState = STATE_PULL_TO_REFRESH;
			layout.pullToRefresh();
		}
	}
}
