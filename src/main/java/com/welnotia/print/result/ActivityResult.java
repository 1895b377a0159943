/*
 * Base class for the result screens. addViewIntoContent inflates the shared pay-result layout,
 * reads the success flag, sets up the top bar and then calls the subclass's setupContent, so
 * subclasses can rely on isSuccess and the injected views being ready. The right top-bar button
 * and the back key both go through exitResult, which subclasses override to start another screen
 * before calling this finish. parseStores turns a JSON array of stores into a list for the
 * subclasses' store lists.
 */
package com.welnotia.print.result;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotia.print.R;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.process.StoreBean;
import com.welnotia.print.widget.CanInScrollviewListView;
import com.welnotia.print.widget.ScrollerViewPager;

import java.util.ArrayList;

public abstract class ActivityResult extends BaseActivity {

	public final static String IS_SUCCESS_KEY = "is_success_key";

	/**
	 * Result type codes passed in intent extras and to PrintPointAdapter. TYPE_NONE is the default
	 * when the extra is missing.
	 */
	public final static int TYPE_NONE = -1;
	public final static int TYPE_PAY = 1;
	public final static int TYPE_ORDER_SELECTED = 2;
	public final static int TYPE_ORDER_NOSELECT = 3;
	public final static int TYPE_GET_PAYED = 4;
	public final static int TYPE_GET_NOPAY = 5;
	public final static int TYPE_GET_FIRST_SWIP = 6;
	public final static int TYPE_INTEGRAL_EXCHANGE = 7;
	public final static int TYPE_PRINTLIB_EXCHANGE = 8;
	public final static int TYPE_GET_PAYED_INTERRUPT = 9;

	@ViewInject(R.id.type)
	protected TextView mTypeTv;
	@ViewInject(R.id.result_layout)
	protected FrameLayout mResultLayout;
	@ViewInject(R.id.body_layout)
	protected LinearLayout mBodyLayout;
	@ViewInject(R.id.type2)
	protected TextView mType2Tv;
	@ViewInject(R.id.print_point_list)
	protected CanInScrollviewListView mPrintPointList;
	@ViewInject(R.id.banner)
	protected FrameLayout mBannerLayout;
	@ViewInject(R.id.library_banner)
	protected ScrollerViewPager mBanner;
	/**
	 * Stays false when the intent or its flag extra is missing.
	 */
	protected boolean isSuccess;

	protected abstract void setupContent();

	@Override
	public void addViewIntoContent(Bundle bundle) {
		addView(R.layout.activity_pay_result);
		// Must run before setupContent, which branches on isSuccess.
		readSuccessFlag();
		setupTopBar();
		setupContent();
	}
	
	private void readSuccessFlag() {
		Intent intent = getIntent();
		if (intent == null) {
			showCancelableMsg(getString(R.string.activitypaymentmain_error2),
					    R.string.activitypaymentmain_error1);
		} else {
			// A missing flag shows an error message instead of taking a default, but setupContent
			// still runs afterwards with isSuccess false.
			if (!intent.hasExtra(IS_SUCCESS_KEY)) {
				showCancelableMsg(getString(R.string.activitypaymentmain_error2),
						    R.string.activitypaymentmain_error1);
			} else {
				isSuccess = intent.getBooleanExtra(IS_SUCCESS_KEY, false);
			}
		}
	}
	
	private void setupTopBar() {
		setLeftVisibility(View.INVISIBLE);
		setRightTxt(R.string.activitypaymentmain_tip40);
		setRightVisibility(View.VISIBLE);
	}

	@OnClick(R.id.right_view)
	private void onClick(View v) {
		switch(v.getId()) {
			case R.id.right_view:
				exitResult();
		}
	}
	
	protected ArrayList<StoreBean> parseStores(String addrsJson) {
		ArrayList<StoreBean> stores = null;
		try {
			// Null or empty input returns null without parsing. Malformed JSON is printed and also
			// yields null, so callers must check for null.
			if (addrsJson != null && addrsJson.length() != 0) {
				stores = new Gson().fromJson(addrsJson,new TypeToken<ArrayList<StoreBean>>() {}.getType());
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return stores;
	}

    /**
     * Subclasses call this last, after starting their target screen.
     */
    protected void exitResult() {
    	finish();
    }

	@Override
	public void onBackPressed() {
		exitResult();
	}

}
