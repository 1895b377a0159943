/*
 * Variant of ResultViewBuilder for page-based orders. Its failure view adds a pages-and-copies
 * summary and a link to choose another address. Its refund dialog also states the pick-up count.
 * setPageInfo must run before createView, because the summary text is formatted while the view is
 * built.
 */
package com.welnotia.print.result;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.pay.PaymentApi;
import com.welnotia.print.process.OrderFlow;
import com.welnotia.print.process.PickUpListActivity;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.widget.NormalDialog;
import com.tendcloud.tenddata.TCAgent;

import java.text.MessageFormat;

import org.json.JSONObject;

public class PageResultViewBuilder extends ResultViewBuilder {
	/**
	 * All three fields are set only by setPageInfo and stay 0 until then, so an early createView
	 * would show a summary of 0 pages and 0 copies.
	 */
	private int pickCount;
	private int pages;
	private int copies;

	public PageResultViewBuilder(Context context, String code, double amount, int orderId) {
		super(context, code, amount, orderId);
	}

	@Override
	public View createView() {
		// Pick-up mode builds the same success view as the parent; only the failure branch
		// differs.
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
				}) : ResultViews.createFailedPayedInterruptView(context, code, MessageFormat.format(context.getString(R.string.activitypaymentmain_tip97), pages, copies),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context, ActivitySelectAddrs.class).putExtra("key_orderid", orderId));
					}
				},
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Once a refund request has succeeded, paid is true and further taps show
						// only a tip, so this builder never sends the request twice after a
						// success.
						if (paid) {
							showPaidTip();
						} else {
							showPayDialogWithCount(amount, pickCount);
						}
					}
				});
	}
	
	protected void showPayDialogWithCount(double payMoney, int pickCount) {
		// Same dialog as the parent's showPayDialog with a third message giving the pick-up count.
		final NormalDialog dialog = new NormalDialog(context, R.string.activitypaymentmain_tip75, MessageFormat.format(context.getString(R.string.activitypaymentmain_tip74), BaseUtils.formatTwoDecimals(payMoney)), MessageFormat.format(context.getString(R.string.activitypaymentmain_tip98), pickCount));
		dialog.setNegativeButton(R.string.cancel, new NormalDialog.DialogOnClickListener() {

			@Override
			public void onClick() {
				dialog.dismiss();
			}

		});
		dialog.setPositiveButton(R.string.sure, new NormalDialog.DialogOnClickListener() {

			@Override
			public void onClick() {
				// The confirm dialog closes first so only the progress dialog is visible while the
				// request runs.
				dialog.dismiss();
				((BaseActivity) context).showProgressDialog(false, true);
				PaymentApi.refundOrder(context, orderId,
						new JsonResponseHandler<JSONObject>() {

							@Override
							public void onFailed(int tag,
									Throwable error, JSONObject response) {
								((BaseActivity) context).closeProgressDialog();
								ToastUtils.showToast(context,
										BaseUtils.getErrorMessage(response));
							}

							@Override
							public void onSuccess(int tag,
									JSONObject response) {
								((BaseActivity) context).closeProgressDialog();
								// The stored amount is replaced by the response's "data" value;
								// org.json optDouble yields NaN if that key is missing.
								amount = response.optDouble("data");
								paid = true;
								ToastUtils
										.showResToast(context,
												R.string.activitypaymentmain_tip66);
							}

						});
			}

		});
		dialog.show();
	}
	
	public void setPageInfo(int pages, int copies, int pickCount) {
		this.pickCount = pickCount;
		this.pages = pages;
		this.copies = copies;
	}

}
