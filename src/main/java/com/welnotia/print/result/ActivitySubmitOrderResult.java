/*
 * Shows the screen that follows a submitted order. It reads the order id, the pick-up code and an
 * optional store list from the launching intent, and fills the layout fields inherited from
 * ActivityResult. setupContent hands the order to a SimplePickUpResultView. On success it lists
 * only the first store through a PrintPointAdapter, and adds a link to ActivitySelectAddrs when
 * two or more stores arrived. Leaving the screen always routes back to MainActivity before the
 * parent's exit logic runs.
 */
package com.welnotia.print.result;

import android.content.Intent;
import android.view.View;

import com.welnotia.print.R;
import com.welnotia.print.main.MainActivity;
import com.welnotia.print.process.AdBannerHelper;
import com.welnotia.print.process.StoreBean;

import java.util.ArrayList;

public class ActivitySubmitOrderResult extends ActivityResult {

	public static final String KEY_ORDERID = "key_orderid";
	public static final String KEY_ADDRS_BEAN = "key_addrs_bean";
	public static final String KEY_ADDRS_JSON = "key_addrs_json";
	public static final String KEY_CODE = "key_code";
	private SimplePickUpResultView resultView;

	@Override
	protected void exitResult() {
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and finishes the
		// activities stacked above it, so the order flow is not left on the back stack.
		startActivity(new Intent(this, MainActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		super.exitResult();
	}

	@Override
	protected void setupContent() {
		// Without an order id the screen shows a cancelable error and returns before any result
		// view is built.
		if (!getIntent().hasExtra(KEY_ORDERID)) {
			showCancelableMsg(getString(R.string.activitypaymentmain_error2),
					R.string.activitypaymentmain_error1);
			return;
		}
		// The -1 default is never used, because the hasExtra check above guarantees the extra is
		// present.
		final int orderId = getIntent().getIntExtra(KEY_ORDERID, -1);
		ArrayList<StoreBean> stores = null;
		if (isSuccess) {
			// The JSON extra wins when both extras are present; stores stays null on failure or
			// when neither is given.
			if (getIntent().hasExtra(KEY_ADDRS_JSON)) {
				stores = parseStores(getIntent().getStringExtra(KEY_ADDRS_JSON));
			} else if (getIntent().hasExtra(KEY_ADDRS_BEAN)) {
				stores = (ArrayList<StoreBean>) getIntent()
						.getSerializableExtra(KEY_ADDRS_BEAN);
			}
		}
		setTitle(R.string.activitypaymentmain_tip31);
		resultView = new SimplePickUpResultView(this, orderId);
		resultView.setSuccess(isSuccess);
		mResultLayout.addView(resultView.createView());
		resultView.showPickUpCode(getIntent().getStringExtra(KEY_CODE));
		if (isSuccess) {
			if (stores != null && stores.size() > 0) {
				mTypeTv.setText(R.string.activitypaymentmain_tip26);
				// Only with two or more stores does the extra link appear, and it passes just the
				// order id on to ActivitySelectAddrs.
				if (stores.size() > 1) {
					mType2Tv.setVisibility(View.VISIBLE);
					mType2Tv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							startActivity(new Intent(ActivitySubmitOrderResult.this, ActivitySelectAddrs.class)
						.putExtra(KEY_ORDERID, orderId));
						}
					
					});
				}
				mBodyLayout.setVisibility(View.VISIBLE);
				mPrintPointList.setNeedDivider(true);
				mPrintPointList.setDividerLeftRightMargin(
						getResources().getDimensionPixelSize(R.dimen.px30), 0);
				// only the first print point is listed here
				mPrintPointList.setAdapter(new PrintPointAdapter(this,
						TYPE_ORDER_NOSELECT, stores.subList(0, 1)));
			}
			// The banner shows on every success, including when no stores were received.
			mBannerLayout.setVisibility(View.VISIBLE);
			AdBannerHelper.loadBanner(this, findViewById(R.id.banner_view), 5);
		}
	}
}
