/*
 * Adds swipe-menu deletion to the paging adapter: when the inner list view is a SwipeMenuListView,
 * tapping the menu item at index 0 calls the subclass's OnItemDelete with the row position, and
 * swiping can be turned on or off.
 */
package com.welnotia.print.widget.refresh;

import android.content.Context;
import android.widget.ListView;

import com.welnotia.print.http.RequestParams;

public abstract class AbsRefreshDelAdapter<B, H> extends AbsRefreshAdapter<B, H> {

	public AbsRefreshDelAdapter(Context context, PullToRefreshAdapterViewBase<ListView> listView, String url,
			RequestParams param, final int requestType) {
		super(context, listView, url, param, requestType);
	}

	/**
	 * 删除条目
	 * 
	 * @param position
	 */
	public abstract boolean OnItemDelete(int position);

	@Override
	protected void initListView(PullToRefreshAdapterViewBase<ListView> listView, final int requestType) {
		// This override runs inside the superclass constructor; the super call comes first because
		// it sets mListView.
		super.initListView(listView, requestType);
		// Other list view types get no menu listener, so deletion is never triggered for them
		// here.
		if (mListView.getRefreshableView() instanceof SwipeMenuListView) {
			((SwipeMenuListView) mListView.getRefreshableView()).setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
					switch (index) {
					case 0:
						OnItemDelete(position);
						break;
					default:
						break;
					}
					// false is returned whatever OnItemDelete reports.
					return false;
				}
			});
		}
	}

	/**
	 * 设置是否可以滑动删除
	 * 
	 * @param enable
	 */
	public void setEnableSwip(boolean enable) {
		if (mListView.getRefreshableView() instanceof SwipeMenuListView) {
			((SwipeMenuListView) mListView.getRefreshableView()).setEnableSwip(enable);
		}
	}
}
