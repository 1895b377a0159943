/*
 * The payment screen for offline printing at a store, built on ActivityPaymentMain. init reads the
 * store id, and requestPay sends the pay id, payment type and store id through
 * PaymentApi.buildOfflinePayUrl. Each payment result opens ActivityPayResult marked as offline and
 * carrying the store id.
 */
package com.welnotia.print.pay;

import android.content.Intent;

import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.result.ActivityPayResult;
import com.welnotia.print.util.ToastUtils;

import org.json.JSONObject;

/**
 * 打印 - 线下模式
 */
public class ActivityPayOffline extends ActivityPaymentMain {
	public static final String KEY_STORE_ID = "key_store_id";
	public static final String KEY_PAY_ID = "key_pay_id";
	private int storeId;

	@Override
	public void init() {
		// Without the extra, storeId is -1.
		storeId = getIntent().getIntExtra(KEY_STORE_ID, -1);
		// A missing store id only shows a cancelable message. storeId stays -1 and is sent like
		// that if a payment is still requested.
		if (storeId == -1) {
			showCancelableMsg(
					getString(R.string.activitypaymentmain_error2),
					R.string.activitypaymentmain_error1);
		}
	}

	@Override
	public void requestPay() {
		showProgressDialog(false, true);
		PaymentApi
				.buildOfflinePayUrl(ActivityPayOffline.this,
						getIntent().getIntExtra(KEY_PAY_ID, -1),
						getSelectedPaymentType(), storeId,
						new JsonResponseHandler() {
							@Override
							public void onFailed(int status, Throwable error,
									Object errorObj) {
								handleFailure(status, error,
										(JSONObject) errorObj);
							}

							@Override
							public void onSuccess(int status, Object obj) {
								handleSuccess(status, (JSONObject) obj);
							}

							public void handleFailure(int status, Throwable error,
									JSONObject response) {
								// The dialog is closed first on both paths, so an error toast
								// never sits behind a spinner.
								closeProgressDialog();
								ToastUtils
										.showToast(
												ActivityPayOffline.this,
												BaseUtils
														.getErrorMessage(response));
							}

							public void handleSuccess(int status,
									JSONObject response) {
								closeProgressDialog();
								// A null parse result shows a generic failure toast instead of
								// dispatching.
								BeanThreePlatformPay payResponse = BaseUtils
										.parseData(response,
												BeanThreePlatformPay.class);
								if (payResponse != null) {
									dispatchPayResponse(payResponse);
								} else {
									ToastUtils
											.showResToast(
													ActivityPayOffline.this,
													R.string.fail_view_tip1);
								}
							}

						});

	}

	@Override
	protected void refreshPrices() {
		// With a team id all four methods show. The team balance is tried first, then the personal
		// balance, and Alipay is the fallback. Without a team id the first method is hidden and
		// only the personal balance is checked. Each check uses <=, so a balance equal to the
		// amount is enough.
		if (BaseUtils.hasTeamId()) {
			showPaymentTypes(true, true, true, true);
			if (computePayAmount() <= AppConfig.currentLogin.teamBalanceF) {
				teamBalancePlatform.select();
				setPaymentTypesDisabled(true, true, true, true);
			} else if (computePayAmount() <= AppConfig.currentLogin.balanceF) {
				balancePlatform.select();
				setPaymentTypesDisabled(false, true, true, true);
			} else {
				alipayPlatform.select();
				setPaymentTypesDisabled(false, false, true, true);
			}
		} else {
			showPaymentTypes(false, true, true, true);
			if (computePayAmount() <= AppConfig.currentLogin.balanceF) {
				balancePlatform.select();
				setPaymentTypesDisabled(false, true, true, true);
			} else {
				alipayPlatform.select();
				setPaymentTypesDisabled(false, false, true, true);
			}
		}
	}

	@Override
	public boolean needRemindTip() {
		return false;
	}

	@Override
	public boolean needFirstTimeFreeInfo() {
		return false;
	}

	/**
	 * The store id goes with the result so the result page can refer back to the same store.
	 */
	private void startResultPage(boolean flag) {
		startActivity(new Intent(ActivityPayOffline.this,
				ActivityPayResult.class).putExtra("key_is_offline_pay", true)
				.putExtra("key_storeid", storeId)
				.putExtra("is_success_key", flag));
	}

	@Override
	public void onWeixinpayResult(boolean flag) {
		startResultPage(flag);
	}

	@Override
	public void onAlipayResult(boolean flag) {
		startResultPage(flag);
	}

	@Override
	public void onNoPlatformpayResult(boolean flag) {
		startResultPage(flag);
	}

	@Override
	public boolean onBack(boolean isComplete) {
		return true;
	}
}
