/*
 * The payment screen for copy jobs, filling in ActivityPaymentMain's hooks. init reads the pay id.
 * requestPay sends that id and the chosen payment type through PaymentApi.buildCopyScanPayUrl and
 * passes the parsed BeanThreePlatformPay to dispatchPayResponse. Each platform result callback
 * opens ActivityPayResult, marked as a copy and not an offline payment.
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
 * 复印支付
 */
public class ActivityPayCopy extends ActivityPaymentMain {
	public static final String KEY_PAY_ID = "key_pay_id";
	private long payId;

	@Override
	public void init() {
		// Without the extra, payId is -1 and is sent as is.
		payId = getIntent().getLongExtra(KEY_PAY_ID, -1);
	}

	@Override
	public void requestPay() {
		// Both handlers close this dialog before they toast or dispatch.
		showProgressDialog(false, true);
		PaymentApi.buildCopyScanPayUrl(this, payId,
				getSelectedPaymentType(),
				new JsonResponseHandler() {
					@Override
					public void onFailed(int status, Throwable error,
							Object errorObj) {
						handleFailure(status, error, (JSONObject) errorObj);
					}

					@Override
					public void onSuccess(int status, Object obj) {
						handleSuccess(status, (JSONObject) obj);
					}

					public void handleFailure(int status, Throwable error,
							JSONObject response) {
						closeProgressDialog();
						ToastUtils.showToast(ActivityPayCopy.this,
								BaseUtils.getErrorMessage(response));
					}

					public void handleSuccess(int status, JSONObject response) {
						closeProgressDialog();
						// A null parse result falls back to a generic failure toast.
						BeanThreePlatformPay payResponse = BaseUtils
								.parseData(response,
										BeanThreePlatformPay.class);
						if (payResponse != null) {
							dispatchPayResponse(payResponse);
						} else {
							ToastUtils.showResToast(ActivityPayCopy.this,
									R.string.fail_view_tip1);
						}
					}

				});

	}

	@Override
	protected void refreshPrices() {
		// Selects the first method whose balance covers computePayAmount: team balance, then
		// personal balance, else Alipay. The comparison is <=, so an exact balance counts. For
		// example, an amount of 5 with teamBalanceF 3 and balanceF 10 selects balancePlatform and
		// calls setPaymentTypesDisabled(false, true, true, true).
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
	 * Success and failure both go to the same result page; only the is_success_key extra differs.
	 */
	private void startResultPage(boolean flag) {
		startActivity(new Intent(ActivityPayCopy.this, ActivityPayResult.class)
				.putExtra("key_is_offline_pay", false)
				.putExtra("is_success_key", flag)
				.putExtra("key_iscopy", true));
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
