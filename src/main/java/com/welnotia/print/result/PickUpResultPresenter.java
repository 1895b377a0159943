/*
 * Builds the result screen shown after an order payment and drives the pick-up step that follows
 * it. A constructor fixes the order and device details, setSuccess picks the success or failure
 * layout that createView gets from ResultViews, and showPickUpCode then writes the code into the
 * success view. Tapping the pick-up button does one of two things: it opens the reminder screen,
 * or in swipe mode it sends a print request whose reply opens a result activity or a failure
 * dialog. The network and dialog paths cast the context to BaseActivity, so the context must be
 * one.
 */
package com.welnotia.print.result;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.main.MainActivity;
import com.welnotia.print.process.PickUpResultActivity;
import com.welnotia.print.process.RemindPickUpActivity;
import com.welnotia.print.share.ShareHelper;
import com.welnotia.print.swip.PrintServiceApi;
import com.welnotia.print.util.ImageUtils;
import com.welnotia.print.widget.NormalDialog;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;

public class PickUpResultPresenter {

	/**
	 * Chooses the pick-up action: true sends a print request for machineId, false opens
	 * RemindPickUpActivity.
	 */
	private boolean useSwipe = false;
	private boolean success;
	private Context context;
	/**
	 * Passed to ResultViews as goOn; when true the success view hides every pick-up control and
	 * keeps only sharing.
	 */
	private boolean paySuccess = false;
	/**
	 * Set only by the single-argument constructor; makes the success view show a fixed payment tip
	 * instead of the pick-up controls.
	 */
	private boolean fromPayment = false;

	private double latitude;
	private double longitude;
	private int orderId;
	private String printName;
	private int machineId;

	/**
	 * Full form for the reminder path: location and printName are forwarded as extras to
	 * RemindPickUpActivity.
	 */
	public PickUpResultPresenter(Context context, boolean paySuccess,
			double latitude, double longitude, int orderId, String printName,
			boolean useSwipe, int machineId) {
		this.context = context;
		this.printName = printName;
		this.latitude = latitude;
		this.longitude = longitude;
		this.orderId = orderId;
		this.useSwipe = useSwipe;
		this.machineId = machineId;
		this.paySuccess = paySuccess;
	}

	/**
	 * Leaves latitude, longitude and printName at 0, 0 and null, which only reach an activity if
	 * useSwipe is false.
	 */
	public PickUpResultPresenter(Context context, boolean paySuccess,
			boolean useSwipe, int machineId, int orderId) {
		this.context = context;
		this.useSwipe = useSwipe;
		this.machineId = machineId;
		this.orderId = orderId;
		this.paySuccess = paySuccess;
	}

	/**
	 * Order and machine stay 0, but the view built from here has paySuccess false and fromPayment
	 * true, which hides the get button, so neither value is sent.
	 */
	public PickUpResultPresenter(Context context) {
		this.context = context;
		this.fromPayment = true;
	}

	/**
	 * Shows a progress dialog and asks PrintServiceApi to print the order on the machine; each
	 * callback closes the dialog before navigating.
	 */
	private void requestPickUp(int orderId, int machine) {
		((BaseActivity) context).showProgressDialog(false, true);
		PrintServiceApi.printOrder(context, orderId, machine,
				new JsonResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Object result) {
						handleSuccess(statusCode, (JSONObject) result);
					}

					void handleSuccess(int statusCode, JSONObject result) {
						((BaseActivity) context).closeProgressDialog();
						context.startActivity(new Intent(context,
								PickUpResultActivity.class));
					}

					@Override
					public void onFailed(int statusCode, Throwable e,
							Object result) {
						handleFailure(statusCode, e, (JSONObject) result);
					}

					void handleFailure(int statusCode, Throwable e,
							JSONObject result) {
						((BaseActivity) context).closeProgressDialog();
						// Status 3003 opens the pick-up result activity as a failure of the paid
						// type, with the presenter's orderId and the server's error message; any
						// other status shows the return-or-call dialog.
						switch (BaseUtils.getStatus(result)) {
						case 3003:
							context.startActivity(new Intent(context,
									ActivityPickupResult.class)
									.putExtra("is_success_key",
											false)
									.putExtra("key_type",
											ActivityResult.TYPE_GET_PAYED)
									.putExtra("key_orderid",
											PickUpResultPresenter.this.orderId)
									.putExtra(
											"key_failed_reason",
											BaseUtils.getErrorMessage(result)));
							break;
						default:
							showPickUpFailedDialog();
							break;
						}
					}
				});
	}

	/**
	 * The negative button clears the stack back to MainActivity and finishes the current activity;
	 * the positive button dials AppConfig.servicePhone and only dismisses the dialog.
	 */
	private void showPickUpFailedDialog() {
		final NormalDialog dialog = new NormalDialog(context,
				R.string.activityswiponeswip_tip15, "");
		dialog.setNegativeButton(R.string.activityswiponeswip_tip16,
				new NormalDialog.DialogOnClickListener() {
					@Override
					public void onClick() {
						dialog.dismiss();
						context.startActivity(new Intent(context,
								MainActivity.class)
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						((BaseActivity) context).finish();
					}
				});
		dialog.setPositiveButton(R.string.activityswiponeswip_tip17,
				new NormalDialog.DialogOnClickListener() {

					@Override
					public void onClick() {
						ImageUtils.dial(context, AppConfig.servicePhone);
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Keeps the success view so showPickUpCode can fill it later; stays null while only the
	 * failure view has been built.
	 */
	private View resultView = null;

	/**
	 * Call setSuccess first; with success false the failure view gets one listener that logs an
	 * event and dials the service phone.
	 */
	public View createView() {
		View view = null;

		if (success) {
			resultView = ResultViews.createPaySuccessView(context, paySuccess,
					fromPayment, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							TCAgent.onEvent(context, "pay_success_pick_up");
							// Example: useSwipe false with orderId 42 opens RemindPickUpActivity
							// with order_id 42 plus lat, lng and print_name; useSwipe true sends
							// the print request instead.
							if (!useSwipe) {
								context.startActivity(new Intent(
												context,
												RemindPickUpActivity.class)
												.putExtra("order_id",
														orderId)
												.putExtra("lat",
														latitude)
												.putExtra("lng",
														longitude)
												.putExtra("print_name",
														printName));
							} else {
								requestPickUp(orderId, machineId);
							}

						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Shares with type SHARE_TYPE_1 and id 0, whatever the order.
							ShareHelper.shareContentById(context,
									ShareHelper.SHARE_TYPE_1, 0);

						}
					});
		} else {
			view = ResultViews.createPayFailedView(context,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							TCAgent.onEvent(context, "pay_falise_service");
							ImageUtils.dial(context, AppConfig.servicePhone);
						}
					});
		}

		// Returns the stored success view if there is one, otherwise the failure view built in
		// this call.
		return resultView != null ? resultView : view;

	}

	/**
	 * Acts only when success is true and the code is non-empty; createView must already have run
	 * in the success state, or resultView is null.
	 */
	public void showPickUpCode(String pickUpCode) {
		if (!TextUtils.isEmpty(pickUpCode) && success) {
			resultView.findViewById(R.id.get_code_layout).setVisibility(
					View.VISIBLE);
			((TextView) resultView.findViewById(R.id.get_code))
					.setText(pickUpCode);
		}

	}

	/**
	 * Read by both createView and showPickUpCode, so set it before calling either.
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}

}
