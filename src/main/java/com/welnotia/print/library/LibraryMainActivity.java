/*
 * Shows the library home screen: a banner for position 9 and a pull-to-refresh scroll view. The
 * scroll view holds one section per category, each with a title, a "more" link that opens search
 * for that category, and a list of its documents. addViewIntoContent inflates the layout, wires up
 * refresh, and starts the first load behind a progress indicator. Pulling down reloads both the
 * banner and the data, and ends the pull animation instead of closing the progress indicator. A
 * failed load shows a retry view, which repeats the same kind of load.
 */
package com.welnotia.print.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.process.AdBannerHelper;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.widget.AdapterListView;
import com.welnotia.print.widget.refresh.PullToRefreshBase;
import com.welnotia.print.widget.refresh.PullToRefreshScrollView;

import java.util.List;

import org.json.JSONObject;

public class LibraryMainActivity extends BaseActivity {

	@ViewInject(R.id.lib_main_list_container)
	private LinearLayout mListContaner;
	@ViewInject(R.id.middle_view)
	private TextView title;
	@ViewInject(R.id.lib_main_content_container)
	private PullToRefreshScrollView mScrollView;

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		addView(R.layout.activity_lib_main);
		
		// The refresh listener is wired before the first load starts.
		setupRefresh();
		loadData(false);
		// 9: library banner position
		AdBannerHelper.loadBanner(this, this.findViewById(R.id.banner_view), 9);

	}
	
	private void setupRefresh() {
		needHeader(false);
		// Only pull-down refresh is enabled; there is no pull-up loading.
		mScrollView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				AdBannerHelper.loadBanner(LibraryMainActivity.this, findViewById(R.id.banner_view), 9);
				loadData(true);
			}
		});
	}

	@OnClick({ R.id.back, R.id.search_content })
	private void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.search_content:
			// The search screen opens with no category extra, unlike the per-section "more" link.
			startActivity(new Intent(this, LibSearchActivity.class));
			break;
		}
	}

	/**
	 * <p>
	 * Description:刷新界面的数据
	 * <p>
	 */
	private void showItems(List<LibraryMainItemBean> list) {
		// The old sections are cleared first, so a refresh replaces the content instead of
		// appending to it. A null or empty list leaves the container empty.
		mListContaner.removeAllViews();
		if (list == null || list.size() == 0)
			return;
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < list.size(); i++) {
			View itemView = inflater
					.inflate(R.layout.layout_lib_main_item, null);
			boolean shouldAddView = bindItem(itemView, list.get(i));
			if (shouldAddView) {
				// The margin test uses the list index, not the number of sections added. So every
				// category after the first in the list gets a px30 top margin, even when earlier
				// ones were skipped.
				if (i != 0) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, ResourceUtils
							.getDimensionPixelOffset(R.dimen.px30), 0, 0);
					itemView.setLayoutParams(params);
				}
				mListContaner.addView(itemView);
			}
		}
	}

	/**
	 * <p>
	 * Description:绑定数据
	 * <p>
	 */
	private boolean bindItem(View itemView, final LibraryMainItemBean itemBean) {
		TextView itemTitle = (TextView) itemView
				.findViewById(R.id.lib_item_name);
		itemTitle.setText(itemBean.name);
		itemView.findViewById(R.id.lib_main_itme_more).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(
								LibraryMainActivity.this, LibSearchActivity.class)
						.putExtra(LibSearchActivity.CATEGROY_NAME, itemBean.name));
					}
				});

		boolean shouldAddView = true;
		AdapterListView itemList = (AdapterListView) itemView
				.findViewById(R.id.lib_main_item_list);
		// A category without documents returns false and is left out of the container entirely.
		if (itemBean.documents == null || itemBean.documents.size() == 0) {
			shouldAddView = false;
		} else {
			// The adapter's constructor also sets the row click listener on this section's list.
			LibraryItemListAdapter adapter = new LibraryItemListAdapter(this, itemBean.documents, itemList);
			itemList.setAdapter(adapter);
		}
		return shouldAddView;
	}
	
	private void loadData(final boolean refresh){
		// Only the initial load shows the progress indicator; a refresh relies on the pull
		// indicator instead.
		if(!refresh)
			showProgress(false);
		LibraryApi.fetchLibrary(this, new JsonResponseHandler() {
			
			public void handleSuccess(int statusCode, JSONObject response) {
				if (refresh) {
					mScrollView.onRefreshComplete();
				}else{
					closeProgress();
				}
				// parseMainList returns an empty list on bad data, which makes showItems clear the
				// screen.
				List<LibraryMainItemBean> itemBeans = LibraryApi
						.parseMainList(response.toString());
				showItems(itemBeans);
			}

			public void handleFailure(int statusCode, Throwable throwable,
					JSONObject errorResponse) {
				if (refresh) {
					mScrollView.onRefreshComplete();
				}else{
					closeProgress();
				}
				showFailedView(new BaseActivity.OnRetryListener() {

					@Override
					public void onRetry() {
						// The retry keeps the original refresh flag, so it ends the same indicator
						// that the failed load used.
						loadData(refresh);
					}
				});
			}

			@Override
			public void onFailed(int statusCode, Throwable throwable, Object errorResponse) {
				// The generic callbacks cast their payloads to JSONObject and delegate to the
				// typed handlers above.
				handleFailure(statusCode, throwable, (JSONObject) errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Object response) {
				handleSuccess(statusCode, (JSONObject) response);
			}
		});
	}


}
