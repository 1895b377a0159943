/*
 * Lets the user pick a recharge amount from a list the server supplies, then starts payment for
 * it. loadAmounts fetches the list, shows the first amount and fills the grid. A selection in the
 * grid rewrites the amount text, and the pay button reads the amount back from that text. When the
 * payment screen reports success, the amount is added to the locally stored balance and this
 * screen closes.
 */
package com.welnotia.print.mine.balance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.pay.ActivityPayRecharge;
import com.welnotia.print.pay.BeanPayInfo;
import com.welnotia.print.widget.AdapterGirdView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityBalancePay extends BaseActivity implements BalanceSelectAdapter.BalanceSelectListener {
	/**
	 * Checked in onActivityResult to tell the payment result apart from other results.
	 */
	private static int payRequestCode = 10;
	@ViewInject(R.id.money_list)
	private AdapterGirdView mMoneySelectGv;
	@ViewInject(R.id.money_tv)
	private TextView mMoneyTv;
	@ViewInject(R.id.account_tv)
	private TextView mAccountTv;

	private List<Double> amounts;
	/**
	 * Kept in a field because the payment result arrives later, in onActivityResult, which adds
	 * this value to the balance.
	 */
	private double selectedAmount;

	private void initView() {
		setTitle(R.string.activitybalancemain_tip2);
		mAccountTv.setText(AppConfig.currentLogin == null ? "" : AppConfig.currentLogin.phone);
	}

	private void loadAmounts() {
		showProgress(true);
		HttpClient.getInstance().get(this, "http://api.example/app/myBalance/balance", new JsonResponseHandler() {

			public void handleFailure(int statusCode, Throwable error, JSONObject contentJson) {
				closeProgress();
				showFailedView(new OnRetryListener() {

					@Override
					public void onRetry() {
						loadAmounts();
					}
				});
			}

			public void handleSuccess(int statusCode, JSONObject contentJson) {
				closeProgress();
				try {
					// A missing list gives null from Gson and an empty one has no first element;
					// both throw here and end in the retry view.
					amounts = new Gson().fromJson(contentJson.optString("list"), new TypeToken<List<Double>>() {
					}.getType());
					mMoneyTv.setText(MessageFormat.format(getString(R.string.activitybalancemain_tip4),
							BaseUtils.formatTwoDecimals(amounts.get(0))));
					mMoneySelectGv.setAdapter(new BalanceSelectAdapter(ActivityBalancePay.this, amounts, 0));
				} catch (Exception e) {
					showFailedView(new OnRetryListener() {

						@Override
						public void onRetry() {
							loadAmounts();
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

	@OnClick({ R.id.left_view, R.id.pay_now_btn })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_view:
			this.finish();
			break;
		case R.id.pay_now_btn:
			// The displayed text is the only record of the chosen amount, so the grid's index is
			// not needed here.
			selectedAmount = getSelectedAmount();
			BeanPayInfo payInfo = new BeanPayInfo();
			payInfo.totalPrice = selectedAmount;
			ArrayList<BeanPayInfo.ProductInfo> productInfos = new ArrayList<BeanPayInfo.ProductInfo>();
			BeanPayInfo.ProductInfo productInfo = new BeanPayInfo.ProductInfo();
			// MessageFormat formats the double with the default number format, so 50.0 appears as
			// 50 in the product name.
			productInfo.name = MessageFormat.format(getString(R.string.activitypaymentmain_tip114), selectedAmount);
			productInfo.number = "1";
			productInfo.priceF = selectedAmount;
			productInfo.totalF = selectedAmount;
			productInfos.add(productInfo);
			payInfo.productInfos = productInfos;
			startActivityForResult(new Intent(this, ActivityPayRecharge.class).putExtra("key_pay_info_bean",
					payInfo), payRequestCode);
			break;
		}
	}

	/**
	 * Strips the currency sign and surrounding spaces before parsing, so the tip4 template must
	 * yield only that sign and the number; for example, a text of ¥50.00 gives 50.0.
	 */
	private double getSelectedAmount() {
		String txt = mMoneyTv.getText() == null ? null : mMoneyTv.getText().toString();
		return Double.parseDouble(txt.replace("¥", "").trim());
	}

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		addView(R.layout.activity_balance_pay);
		initView();
		loadAmounts();
	}

	@Override
	public void OnSelectBalanceChanged(int index) {
		mMoneyTv.setText(MessageFormat.format(getString(R.string.activitybalancemain_tip4),
				BaseUtils.formatTwoDecimals(amounts.get(index))));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == payRequestCode) {
			if (resultCode == RESULT_OK) {
				// Only a RESULT_OK answer changes the balance; a cancelled payment leaves it
				// unchanged and keeps this screen open.
				AppConfig.currentLogin.balanceF += selectedAmount;
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
