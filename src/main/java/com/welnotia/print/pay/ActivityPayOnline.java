/*
 * The payment screen for print orders, built on ActivityPaymentMain. requestPay sends the order
 * id, payment type and store id through PaymentApi.buildPrintServicePayUrl. On success, the
 * pick-up pay type returns a result to the caller. Any other pay type at once submits the print
 * with PrintServiceApi.printOrder, which leads to PickUpResultActivity, to ActivityPickupResult
 * for status 3003, or to a failure dialog. A failed payment opens ActivityPayResult with the order
 * and store ids.
 */
package com.welnotia.print.pay;

import android.content.Intent;

import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.main.MainActivity;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.process.PickUpResultActivity;
import com.welnotia.print.result.ActivityPayResult;
import com.welnotia.print.result.ActivityPickupResult;
import com.welnotia.print.swip.PrintServiceApi;
import com.welnotia.print.util.ImageUtils;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.widget.NormalDialog;

import org.json.JSONObject;

/**
 * 在线支付
 */
public class ActivityPayOnline extends ActivityPaymentMain {
	public static final String KEY_STORE_ID = "key_store_id";
	public static final String KEY_ORDER_ID = "key_order_id";
	public static final String KEY_ADDRS_BEAN = "key_addrs_bean";
	public static final String KEY_TYPE = "key_type";
	/**
	 * These values are compared against the KEY_TYPE extra read in init.
	 */
	public static final int PAY_TYPE_PRINT_NEW = 3;
	public static final int PAY_TYPE_PRINT_PICKUP = 2;
	public static final int PAY_TYPE_PRINT_SETTING = 1;
	private int storeId;
	private int orderId;
	private int payType;

	@Override
	public void init() {
		storeId = getIntent().getIntExtra(KEY_STORE_ID, -1);
		orderId = getIntent().getIntExtra(KEY_ORDER_ID, -1);
		// Each missing extra yields -1. A payType of -1 matches neither constant, so a successful
		// payment takes the auto-submit path.
		payType = getIntent().getIntExtra(KEY_TYPE, -1);
	}

	@Override
	public void requestPay() {
		showProgressDialog(false, true);
		PaymentApi.buildPrintServicePayUrl(ActivityPayOnline.this, orderId,
				getSelectedPaymentType(), storeId, new JsonResponseHandler() {
					@Override
					public void onFailed(int status, Throwable error, Object errorObj) {
						handleFailure(status, error, (JSONObject) errorObj);
					}

					@Override
					public void onSuccess(int status, Object obj) {
						handleSuccess(status, (JSONObject) obj);
					}

					public void handleFailure(int status, Throwable error, JSONObject response) {
						closeProgressDialog();
						ToastUtils.showToast(ActivityPayOnline.this, BaseUtils.getErrorMessage(response));
					}

					public void handleSuccess(int status, JSONObject response) {
						closeProgressDialog();
						BeanThreePlatformPay payResponse = BaseUtils.parseData(response, BeanThreePlatformPay.class);
						if (payResponse != null) {
							dispatchPayResponse(payResponse);
						} else {
							ToastUtils.showResToast(ActivityPayOnline.this, R.string.fail_view_tip1);
						}
					}

				});

	}

	@Override
	protected void refreshPrices() {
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

	private void startResultPage(boolean flag) {
		// Traced: flag true with payType 2 finishes with a result. Flag true with payType 3 or -1
		// toasts and submits the pick-up. Flag false opens the result page.
		if (flag && payType == PAY_TYPE_PRINT_PICKUP) {
			finishWithResult(flag);
		} else if (flag) {
			// 支付成功后自动提交取件
			ToastUtils.showToast(ActivityPayOnline.this, "支付成功");
			submitPickUp(orderId, storeId);
		} else {
			startActivity(new Intent(ActivityPayOnline.this, ActivityPayResult.class)
					.putExtra("key_is_offline_pay", false).putExtra("key_storeid", storeId)
					.putExtra("key_orderid", orderId).putExtra("is_success_key", flag)
					.putExtra("key_already_swip", payType == PAY_TYPE_PRINT_NEW ? true : false)
					.putExtra(KEY_ADDRS_BEAN, getIntent().getSerializableExtra(KEY_ADDRS_BEAN)));
		}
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

	/**
	 * 支付成功后立即提交取件
	 * 
	 * @param orderId
	 *            订单号
	 * @param storeId
	 *            店铺号
	 */
	private void submitPickUp(final int orderId, int storeId) {
		// The pay request's dialog was already closed before dispatch, so this opens a fresh one
		// for the print request.
		showProgressDialog(false, true);
		PrintServiceApi.printOrder(ActivityPayOnline.this, orderId, storeId, new JsonResponseHandler() {
			@Override
			public void onFailed(int status, Throwable error, Object errorObj) {
				handleFailure(status, error, (JSONObject) errorObj);
			}

			@Override
			public void onSuccess(int status, Object obj) {
				handleSuccess(status, (JSONObject) obj);
			}

			public void handleFailure(int status, Throwable error, JSONObject response) {
				closeProgressDialog();
				int code = BaseUtils.getStatus(response);
				// Status 3003 opens the pickup failure page with the server's message. Every other
				// failure shows the dialog from showPickUpFailedDialog.
				switch (code) {
				case 3003:
					// The failure page gets the order id and the server's error text as the
					// reason.
					Intent intent = new Intent(ActivityPayOnline.this, ActivityPickupResult.class);
					intent.putExtra("is_success_key", false).putExtra(KEY_TYPE, ActivityPickupResult.TYPE_GET_PAYED)
							.putExtra("key_orderid", orderId).putExtra("key_failed_reason",
									BaseUtils.getErrorMessage(response));
					startActivity(intent);
					break;
				default:
					showPickUpFailedDialog();
					break;
				}
			}

			public void handleSuccess(int status, JSONObject response) {
				closeProgressDialog();
				// This activity is not finished here, so it stays on the back stack.
				startActivity(new Intent(ActivityPayOnline.this, PickUpResultActivity.class));
			}
		});
	}

	/**
	 * 取件失败后弹出提示
	 */
	private void showPickUpFailedDialog() {
		// The negative button leaves the flow for MainActivity and finishes this screen. The
		// positive button dials the service phone and keeps this screen open.
		final NormalDialog dialog = new NormalDialog(ActivityPayOnline.this, R.string.activityswiponeswip_tip15, "");
		dialog.setNegativeButton(R.string.activityswiponeswip_tip16, new NormalDialog.DialogOnClickListener() {
			@Override
			public void onClick() {
				dialog.dismiss();
				// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity in
				// the task.
				ActivityPayOnline.this.startActivity(new Intent(ActivityPayOnline.this, MainActivity.class).setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP));
				ActivityPayOnline.this.finish();
			}
		});
		dialog.setPositiveButton(R.string.activityswiponeswip_tip17, new NormalDialog.DialogOnClickListener() {
			@Override
			public void onClick() {
				ImageUtils.dial(ActivityPayOnline.this, AppConfig.servicePhone);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
