/*
 * Shows a paged list of balance records fetched from the balance-details endpoint, filtered as
 * all, personal or team. The opening intent sets the starting filter and whether the title-bar
 * filter is offered. readIntent must run before setupList, since setupList reads both values.
 * Picking a label in the filter panel maps it back to a type, updates the title and the
 * empty-state tip, and gives the adapter new request parameters.
 */
package com.welnotia.print.mine.balance;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseTitleFilterActivity;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.widget.refresh.PullToRefreshListView;

import java.util.Arrays;
import java.util.HashMap;

public class ActivityBalanceDetail extends BaseTitleFilterActivity {
	public static final String KEY_FILTER = "key_filter";
	public static final String KEY_HAS_TEAM = "key_has_team";
	public static final int FILTER_TYPE_ALL = 0;
	public static final int FILTER_TYPE_PERSON = 1;
	public static final int FILTER_TYPE_TEAM = 2;

	@ViewInject(R.id.pull_to_refresh_list)
	public PullToRefreshListView mListView;

	private int filterType = FILTER_TYPE_ALL;
	private boolean hasTeam = false;
	private BalanceDetailAdapter adapter;
	/**
	 * Maps each label of balance_filter_select_str to its filter type by position: entry 0 is all,
	 * 1 is personal and 2 is team, so the array needs at least three entries in that order.
	 */
	private HashMap<String, Integer> filterTypes;

	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			filterType = intent.getIntExtra(KEY_FILTER, FILTER_TYPE_ALL);
			hasTeam = intent.getBooleanExtra(KEY_HAS_TEAM, false);
		}
		filterTypes = new HashMap<String, Integer>();
		filterTypes.put(getResources().getStringArray(R.array.balance_filter_select_str)[0], FILTER_TYPE_ALL);
		filterTypes.put(getResources().getStringArray(R.array.balance_filter_select_str)[1], FILTER_TYPE_PERSON);
		filterTypes.put(getResources().getStringArray(R.array.balance_filter_select_str)[2], FILTER_TYPE_TEAM);
	}

	/**
	 * Works the other way from the label map and gives the array position for a type, so the
	 * filter list opens with the current choice selected; any unknown type falls back to position
	 * 0.
	 */
	private int toFilterIndex(int filterType) {
		int index = 0;
		switch (filterType) {
		case FILTER_TYPE_PERSON:
			index = 1;
			break;
		case FILTER_TYPE_TEAM:
			index = 2;
			break;
		}
		return index;
	}
	
	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		super.addViewIntoContent(savedInstanceState);
		addView(R.layout.activity_list);
		readIntent();
		setupList();
	}

	private void setupList() {
		updateTitle();
		// Only users with a team are offered the filter; without one, only the type from the
		// intent is shown.
		if (hasTeam) {
			enableTitleFilter();
		} else {
			disableTitleFilter();
		}
		RequestParams params = new RequestParams();
		// The first load asks for 50 records per page; the parameter set built on a filter change
		// carries only the type.
		params.put("pageSize", 50);
		params.put("type", filterType);
		adapter = new BalanceDetailAdapter(this, mListView, "http://api.example/app/myBalance/balanceDetails",
				params);
		View emptyView = LayoutInflater.from(this).inflate(R.layout.balance_detail_empty_view, null);
		if (filterType == FILTER_TYPE_PERSON) {
			((TextView) emptyView.findViewById(R.id.tip)).setText(R.string.activitybalancemain_tip26);
		} else if (filterType == FILTER_TYPE_TEAM) {
			((TextView) emptyView.findViewById(R.id.tip)).setText(R.string.activitybalancemain_tip27);
		} else {
			((TextView) emptyView.findViewById(R.id.tip)).setText(R.string.activitybalancemain_tip11);
		}
		adapter.setEmptyView(emptyView);
		mListView.setAdapter(adapter);
	}

	private void updateTitle() {
		// A type outside the three constants leaves the title as it was.
		switch (filterType) {
		case FILTER_TYPE_ALL:
			setTitle(R.string.activitybalancemain_tip3);
			break;
		case FILTER_TYPE_PERSON:
			setTitle(R.string.activitybalancemain_tip29);
			break;
		case FILTER_TYPE_TEAM:
			setTitle(R.string.activitybalancemain_tip30);
			break;
		}
	}

	@Override
	public View onInitFilterView() {
		return super.createFilterListView(Arrays.asList(getResources()
				.getStringArray(R.array.balance_filter_select_str)), toFilterIndex(filterType));
	}

	@Override
	public void filterChange(int index, String label) {
		// The label is the key, not the index, so matching depends on the map that readIntent
		// built from the same string array.
		filterType = filterTypes.get(label);
		updateTitle();
		View emptyView = LayoutInflater.from(this).inflate(R.layout.balance_detail_empty_view, null);
		if (filterType == FILTER_TYPE_PERSON) {
			((TextView) emptyView.findViewById(R.id.tip)).setText(R.string.activitybalancemain_tip26);
		} else if (filterType == FILTER_TYPE_TEAM) {
			((TextView) emptyView.findViewById(R.id.tip)).setText(R.string.activitybalancemain_tip27);
		} else {
			((TextView) emptyView.findViewById(R.id.tip)).setText(R.string.activitybalancemain_tip11);
		}
		adapter.setEmptyView(emptyView);
		RequestParams requestParams = new RequestParams();
		requestParams.put("type", filterType);
		adapter.setRequestParam(requestParams);
		hideFilterPanel(true);
	}

	@OnClick({ R.id.left_view })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_view:
			this.finish();
			break;
		}
	}

}
