/*
 * Builds the result view after a print order. In pick-up mode it is a success view with optional
 * print-again and a link to the store's pick-up list. Otherwise it is a failure view with the
 * code, a call-service button and a pay button. The pay button opens a confirm dialog showing the
 * amount, then calls PaymentApi.refundOrder; success updates amount and sets paid, so later taps
 * show a tip instead. context must be a BaseActivity, because the request callbacks cast it to
 * manage the progress dialog.
 */
package com.welnotia.print.result;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.pay.PaymentApi;
import com.welnotia.print.process.OrderFlow;
import com.welnotia.print.process.PickUpListActivity;
import com.welnotia.print.util.ImageUtils;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.widget.NormalDialog;
import com.tendcloud.tenddata.TCAgent;

import java.text.MessageFormat;

import org.json.JSONObject;

public class ResultViewBuilder {
	protected Context context;
	protected String code;
	protected boolean pickUpMode;
	protected int storeId;
	protected boolean printAgain;
	protected int orderId;
	/**
	 * Starts as the constructor value and is replaced by the server's figure after a successful
	 * request.
	 */
	protected double amount;
	// set once the request from the pay dialog has succeeded
	protected boolean paid = false;

	public ResultViewBuilder(Context context, String code, double amount, int orderId) {
		this.context = context;
		this.code = code;
		this.amount = amount;
		this.orderId = orderId;
	}

	public View createView() {
		// pickUpMode and printAgain are read now, so their setters must come before createView;
		// storeId and orderId are read at tap time.
		return pickUpMode ? ResultViews.createPickUpSuccessView(context,
				printAgain, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TCAgent.onEvent(context, "user_print_again");
						OrderFlow.reorder(context, orderId);
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context,
								PickUpListActivity.class).putExtra(
								"store_id", storeId));
					}
				}) : ResultViews.createFailedPayedView(context, code,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ImageUtils.dial(context, AppConfig.servicePhone);
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The paid flag keeps a second tap from reopening the dialog after a
						// successful request.
						if (paid) {
							showPaidTip();
						} else {
							showPayDialog(amount);
						}
					}
				});
	}
	

	protected void showPayDialog(double payMoney) {
		// The message's first argument is the amount formatted to two decimals.
		final NormalDialog dialog = new NormalDialog(context, R.string.activitypaymentmain_tip75, MessageFormat.format(context.getString(R.string.activitypaymentmain_tip74), BaseUtils.formatTwoDecimals(payMoney)));
		dialog.setNegativeButton(R.string.cancel, new NormalDialog.DialogOnClickListener() {
			@Override
			public void onClick() {
				dialog.dismiss();
			}
			
		});
		dialog.setPositiveButton(R.string.sure, new NormalDialog.DialogOnClickListener() {

			@Override
			public void onClick() {
				dialog.dismiss();
				((BaseActivity)context).showProgressDialog(false, true);
				PaymentApi.refundOrder(context, orderId, new JsonResponseHandler<JSONObject>() {

					@Override
					public void onFailed(int tag, Throwable error,
							JSONObject response) {
						((BaseActivity)context).closeProgressDialog();
						// The toast text is taken from the error response through
						// BaseUtils.getErrorMessage.
						ToastUtils.showToast(context, BaseUtils.getErrorMessage(response));
					}

					@Override
					public void onSuccess(int tag, JSONObject response) {
						((BaseActivity)context).closeProgressDialog();
						// org.json optDouble gives NaN if "data" is missing, and that becomes the
						// stored amount.
						amount = response.optDouble("data");
						paid  = true;
						ToastUtils.showResToast(context, R.string.activitypaymentmain_tip66);
					}
					
				});
			}
			
		});
		dialog.show();
	}

	public void setStoreAndPrintAgain(int storeId, boolean printAgain) {
		this.storeId = storeId;
		this.printAgain = printAgain;
	}
	
	public void setPickUpMode(boolean pickUpMode) {
		this.pickUpMode = pickUpMode;
	}
	

	/**
	 * Shown in place of the dialog once paid is true.
	 */
	protected void showPaidTip() {
		ToastUtils.showResToast(context, R.string.activitypaymentmain_tip95);
	}

}
