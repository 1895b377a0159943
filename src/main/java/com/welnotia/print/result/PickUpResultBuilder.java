/*
 * Builds the result view for a pick-up code. The success view always enables print-again and links
 * to the store's pick-up list; the failure view offers a call to the service number. Unlike
 * ResultViewBuilder it keeps no payment state. orderId and storeId come from setOrderAndStore, are
 * read when a button is tapped, and default to 0.
 */
package com.welnotia.print.result;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welnotia.print.app.AppConfig;
import com.welnotia.print.process.OrderFlow;
import com.welnotia.print.process.PickUpListActivity;
import com.welnotia.print.util.ImageUtils;
import com.tendcloud.tenddata.TCAgent;

public class PickUpResultBuilder {
	private int storeId;
	private Context context;
	private String code;
	private boolean pickUpMode;
	private int orderId;

	public PickUpResultBuilder(Context context, String code) {
		this.context = context;
		this.code = code;
	}

	public View createView() {
		// printAgain is fixed to true here rather than taken from a setter.
		return pickUpMode ? ResultViews.createPickUpSuccessView(context, true,
				new View.OnClickListener() {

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
				}) : ResultViews.createFailedNoPayView(context, code,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ImageUtils.dial(context, AppConfig.servicePhone);
					}
				});
	}

	public void setPickUpMode(boolean pickUpMode) {
		this.pickUpMode = pickUpMode;
	}

	public void setOrderAndStore(int orderId, int storeId) {
		this.orderId = orderId;
		this.storeId = storeId;
	}

}
