/*
 * Shows the personal and team balances from the balance index endpoint and leads on to recharge,
 * the detail lists and help pages. loadBalance fetches and parses the data. applyBalance copies
 * both amounts into the global login record and shows the team block only when the user has a
 * team. showBalances then renders the texts from that global record. A failed request, or a body
 * that does not parse, shows a retry view whose retry runs loadBalance again.
 */
package com.welnotia.print.mine.balance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.web.WebViewActivity;

import java.text.MessageFormat;

import org.json.JSONObject;

public class ActivityBalanceMain extends BaseActivity {
	
	@ViewInject(R.id.blance_person_tv)
	private TextView mBalancePersonTv;
	@ViewInject(R.id.blance_team_tv)
	private TextView mBalanceTeamTv;
	@ViewInject(R.id.blance_team_main_layout)
	private RelativeLayout mBalanceTeamMainLayout;
	@ViewInject(R.id.person_pay_tv)
	private TextView mPersonPayTv;
	@ViewInject(R.id.person_detail_tv)
	private TextView mPersonDetailTv;
	@ViewInject(R.id.team_detail_tv)
	private TextView mTeamDetailTv;
	@ViewInject(R.id.team_what_tv)
	private TextView mTeamWhatTv;

	/**
	 * Holds the last parse result: null before any successful load, and null again after a body
	 * that fails to parse.
	 */
	private BeanBalanceMainInfo balanceInfo;

	private void initTitle() {
		setTitle(R.string.activitybalancemain_title);
		setRightTxt(R.string.activitybalancemain_tip5);
	}

	private void applyBalance(BeanBalanceMainInfo balanceInfo) {
		// Storing the amounts on AppConfig.currentLogin is what lets showBalances, and the
		// recharge screen's local increase, work on one shared value.
		AppConfig.currentLogin.teamBalanceF = balanceInfo.teamBalance;
		AppConfig.currentLogin.balanceF = balanceInfo.balance;
		if (balanceInfo.hasTeam) {
			mBalanceTeamMainLayout.setVisibility(View.VISIBLE);
		} else {
			mBalanceTeamMainLayout.setVisibility(View.GONE);
		}
		showBalances();
	}

	private void loadBalance() {
		showProgress(true);
		HttpClient.getInstance().get(this, "http://api.example/app/myBalance/index", new JsonResponseHandler() {

			// The response handler forwards onFailed and onSuccess to these two methods after
			// casting the content to JSONObject.
			public void handleFailure(int statusCode, Throwable error, JSONObject contentJson) {
				closeProgress();
				showFailedView(new OnRetryListener() {

					@Override
					public void onRetry() {
						loadBalance();
					}
				});
			}

			public void handleSuccess(int statusCode, JSONObject contentJson) {
				closeProgress();
				// A null result from parseData counts as a failure, so the same retry view appears
				// as for a network error.
				balanceInfo = BaseUtils.parseData(contentJson, BeanBalanceMainInfo.class);
				if (balanceInfo != null) {
					applyBalance(balanceInfo);
				} else {
					showFailedView(new OnRetryListener() {

						@Override
						public void onRetry() {
							loadBalance();
						}
					});
				}
			}

			@Override
			public void onFailed(int statusCode, Throwable error, Object content) {
				handleFailure(statusCode, error, (JSONObject) content);
			}

			@Override
			public void onSuccess(int statusCode, Object content) {
				handleSuccess(statusCode, (JSONObject) content);
			}

		});
	}

	@OnClick({ R.id.left_view, R.id.right_view, R.id.person_pay_layout, R.id.person_detail_layout,
			R.id.team_detail_layout, R.id.team_what_layout })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_view:
			this.finish();
			break;
		case R.id.right_view:
			// Opens the web page screen with a fixed type code; the team help row below does the
			// same with another code.
			startActivity(new Intent(this, WebViewActivity.class).putExtra(WebViewActivity.TYPE_KEY, 11));
			break;
		case R.id.person_pay_layout:
			mPersonPayTv.performClick();
			// The recharge screen updates the stored balance itself, so no result is awaited here.
			startActivity(new Intent(this, ActivityBalancePay.class));
			break;
		case R.id.person_detail_layout:
			mPersonDetailTv.performClick();
			// balanceInfo is set only after a successful load. Its hasTeam decides whether the
			// detail screen offers the filter; before that it offers none.
			startActivity(new Intent(this, ActivityBalanceDetail.class)
					.putExtra(ActivityBalanceDetail.KEY_FILTER, ActivityBalanceDetail.FILTER_TYPE_PERSON)
					.putExtra(ActivityBalanceDetail.KEY_HAS_TEAM, balanceInfo != null && balanceInfo.hasTeam));
			break;
		case R.id.team_detail_layout:
			mTeamDetailTv.performClick();
			// Works like the personal detail entry but opens on the team filter.
			startActivity(new Intent(this, ActivityBalanceDetail.class)
					.putExtra(ActivityBalanceDetail.KEY_FILTER, ActivityBalanceDetail.FILTER_TYPE_TEAM)
					.putExtra(ActivityBalanceDetail.KEY_HAS_TEAM, balanceInfo != null && balanceInfo.hasTeam));
			break;
		case R.id.team_what_layout:
			mTeamWhatTv.performClick();
			startActivity(new Intent(this, WebViewActivity.class).putExtra(WebViewActivity.TYPE_KEY, 15));
			break;
		}
	}
	
	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		addView(R.layout.activity_balance_main);
		initTitle();
		loadBalance();
	}

	/**
	 * Balance texts come from AppConfig.currentLogin, after each load and on every resume: after a
	 * recharge returns, the locally increased balanceF shows without reloading.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showBalances();
	}

	/**
	 * Both texts use the same template, tip4, filled with the amount formatted by
	 * formatTwoDecimals.
	 */
	private void showBalances() {
		mBalanceTeamTv.setText(MessageFormat.format(getResources().getString(R.string.activitybalancemain_tip4),
				BaseUtils.formatTwoDecimals(AppConfig.currentLogin.teamBalanceF)));
		mBalancePersonTv.setText(MessageFormat.format(getResources().getString(R.string.activitybalancemain_tip4),
				BaseUtils.formatTwoDecimals(AppConfig.currentLogin.balanceF)));
	}

}
