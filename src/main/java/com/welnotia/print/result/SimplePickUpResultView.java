/*
 * Presents a submitted order's result. After setSuccess, createView returns either the
 * submit-order view, whose get button opens RemindPickUpActivity with the order id, or a blank
 * View on failure, and showPickUpCode then reveals the code inside it.
 */
package com.welnotia.print.result;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.process.RemindPickUpActivity;

public class SimplePickUpResultView {
	
	private Context context;
	private boolean success;
	private int orderId;
	
	public SimplePickUpResultView(Context context, int orderId) {
		this.context = context;
		this.orderId = orderId;
	}

	private View resultView;

	public View createView() {
		// Reset on every call so the stored view matches the current success flag.
		resultView = null;

		if (success) {
			resultView = ResultViews.createSubmitOrderView(context, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							context.startActivity(new Intent(context,
									RemindPickUpActivity.class).putExtra(
									"order_id", orderId));

						}
					});
		} else {
			resultView = new View(context);
		}

		return resultView;

	}

	/**
	 * Unlike the presenter, it does not check success, so call it only after createView ran with
	 * success true.
	 */
	public void showPickUpCode(String pickUpCode) {
		if (!TextUtils.isEmpty(pickUpCode)) {
			resultView.findViewById(R.id.get_code_layout).setVisibility(
					View.VISIBLE);
			((TextView) resultView.findViewById(R.id.get_code))
					.setText(pickUpCode);
		}
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
