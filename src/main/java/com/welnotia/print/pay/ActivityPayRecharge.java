/*
 * The top-up screen, built on ActivityPaymentMain. requestPay sends the base class's
 * payInfo.totalPrice and the chosen type through PaymentApi.recharge and passes the parsed
 * response to dispatchPayResponse. A successful WeChat or Alipay payment finishes with a result,
 * while a failed one opens ActivityPayResult.
 */
package com.welnotia.print.pay;

import android.content.Intent;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.result.ActivityPayResult;
import com.welnotia.print.util.ToastUtils;

import org.json.JSONObject;

/**
 * 充值支付
 */
public class ActivityPayRecharge extends ActivityPaymentMain {

	@Override
	public void init() {
	}

	@Override
	public void requestPay() {
		showProgressDialog(false, true);
		// The amount sent is payInfo.totalPrice, unchanged.
		PaymentApi.recharge(ActivityPayRecharge.this, payInfo.totalPrice,
				getSelectedPaymentType(), new JsonResponseHandler() {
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
						ToastUtils.showToast(ActivityPayRecharge.this,
								BaseUtils.getErrorMessage(response));
					}

					public void handleSuccess(int status, JSONObject response) {
						closeProgressDialog();
						BeanThreePlatformPay payResponse = BaseUtils
								.parseData(response,
										BeanThreePlatformPay.class);
						if (payResponse != null) {
							dispatchPayResponse(payResponse);
						} else {
							ToastUtils.showResToast(ActivityPayRecharge.this,
									R.string.fail_view_tip1);
						}
					}

				});

	}

	@Override
	protected void refreshPrices() {
		// Hides the first two payment methods and selects Alipay without any balance check or
		// disabling.
		showPaymentTypes(false, false, true, true);
		alipayPlatform.select();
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
	 * Used only for failures, since successes return to the caller through finishWithResult.
	 */
	private void startResultPage(boolean flag) {
		startActivity(new Intent(ActivityPayRecharge.this,
				ActivityPayResult.class)
				.putExtra("key_is_offline_pay", false)
				.putExtra("is_success_key", flag)
				.putExtra("key_already_swip", false));
	}

	@Override
	public void onWeixinpayResult(boolean flag) {
		if (flag) {
			finishWithResult(flag);
		} else {
			startResultPage(flag);
		}
	}

	@Override
	public void onAlipayResult(boolean flag) {
		if (flag) {
			finishWithResult(flag);
		} else {
			startResultPage(flag);
		}
	}

	@Override
	public void onNoPlatformpayResult(boolean flag) {
	}

	@Override
	public boolean onBack(boolean isComplete) {
		return true;
	}
}
