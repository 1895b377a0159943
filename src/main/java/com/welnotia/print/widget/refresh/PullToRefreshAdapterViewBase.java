package com.welnotia.print.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Pull to refresh around an AbsListView, with an empty view shown over the list while its adapter
 * is empty.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	private View mEmptyView;

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/**
	 * Replaces the empty view: it is put over the list, which shows it while the adapter is empty.
	 */
	public final void setEmptyView(View newEmptyView) {
		FrameLayout wrapper = getRefreshableViewWrapper();
		if (mEmptyView != null && mEmptyView != newEmptyView) {
			wrapper.removeView(mEmptyView);
		}
		if (newEmptyView != null && newEmptyView.getParent() != wrapper) {
			if (newEmptyView.getParent() instanceof ViewGroup) {
				((ViewGroup) newEmptyView.getParent()).removeView(newEmptyView);
			}
			wrapper.addView(newEmptyView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		mEmptyView = newEmptyView;
		T view = getRefreshableView();
		if (view instanceof EmptyViewMethodAccessor) {
			((EmptyViewMethodAccessor) view).setEmptyViewInternal(newEmptyView);
		} else {
			view.setEmptyView(newEmptyView);
		}
	}

	/**
	 * Takes the given view away if it is the current empty view; any other view stays.
	 */
	public final void removeEmptyView(View emptyView) {
		if (emptyView != null && emptyView == mEmptyView) {
			setEmptyView(null);
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		T view = getRefreshableView();
		Adapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
			return true;
		}
		return view.getFirstVisiblePosition() == 0
				&& view.getChildAt(0).getTop() >= view.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		T view = getRefreshableView();
		Adapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
			return true;
		}
		int last = view.getLastVisiblePosition();
		return last >= view.getCount() - 1
				&& view.getChildAt(last - view.getFirstVisiblePosition()).getBottom()
						<= view.getHeight() - view.getPaddingBottom();
	}
}
