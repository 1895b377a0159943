/*
 * Fragment base whose container view is a list layout, holding the pull-to-refresh list, page-top
 * button and spacer for subclasses.
 */
package com.welnotia.print.base;

import android.view.View;
import android.widget.ImageView;

import com.welnotia.print.R;
import com.welnotia.print.widget.refresh.PullToRefreshListView;

public abstract class BaseListFragment extends BaseFragment {

	protected PullToRefreshListView listView;
	protected ImageView pageTopButton;
	protected View spaceHolder;

	/**
	 * Each call inflates a fresh layout and overwrites all three fields.
	 */
	@Override
	public View getContainerView() {
		View view = View.inflate(getActivity(), R.layout.layout_fragment_list,
				null);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.pull_to_refresh_list);
		pageTopButton = (ImageView) view.findViewById(R.id.page_top);
		spaceHolder = view.findViewById(R.id.space_holder);
		return view;
	}

}
