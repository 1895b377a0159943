/*
 * Shows the outcome of collecting a print job; ActivityCopyResult extends it. setupContent reads
 * the order id and result type, then switches on the type to pick one of three view builders for
 * the result panel. For a failed collection, the store list is filled from intent extras or, when
 * none came, from an OrderRequests.loadStores call whose handler updates the inherited views
 * later. A successful result instead puts a share icon in the left slot, which onClick handles.
 * Exit returns to MainActivity with the back stack cleared.
 */
package com.welnotia.print.result;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotia.print.R;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.main.MainActivity;
import com.welnotia.print.process.AdBannerHelper;
import com.welnotia.print.process.StoreBean;
import com.welnotia.print.share.ShareHelper;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 取件状态页面：带订单 - 成功/失败
 * 
 */
public class ActivityPickupResult extends ActivityResult {
	
	public final static String KEY_IS_COPY = "key_is_copy";
	public final static String KEY_TYPE = "key_type";
	public final static String KEY_ORDERID = "key_orderid";
	public final static String KEY_FAILED_REASON = "key_failed_reason";
	public final static String KEY_ADDRS_JSON = "key_addrs_json";
	public final static String KEY_ADDRS_BEAN = "key_addrs_bean";
	public final static String KEY_HAS_ORDER = "hasOrder";
	public final static String KEY_STORE = "storeId";
	public final static String KEY_REFUNDMONEY = "refundMoney";
	public final static String KEY_CURPAGE = "curPage";
	public final static String KEY_CURCOPY = "curCopy";
	public final static String KEY_REMAINPAGES = "remainPages";
	
	private int resultType;

	@Override
	protected void setupContent() {
		int orderId = getIntent().getIntExtra(KEY_ORDERID, -1);
		// A missing or unknown type matches no case below, which leaves the result panel empty.
		resultType = getIntent().getIntExtra(KEY_TYPE, TYPE_NONE);
		// 自取点列表
		List<StoreBean> stores = null;
		// The reverse of the pay screen: stores are read only when collection failed, and the JSON
		// extra wins over the serialized list.
		if(!isSuccess) {
		    if(getIntent().hasExtra(KEY_ADDRS_JSON)) {
			    stores = parseStores(getIntent().getStringExtra(KEY_ADDRS_JSON));
		    } else if(getIntent().hasExtra(KEY_ADDRS_BEAN)){
			    stores = (List<StoreBean>) getIntent().getSerializableExtra(KEY_ADDRS_BEAN);
		    }
		} else {
			// On success, the left slot gets the share icon that onClick below responds to.
			setLeftDrawable(R.drawable.share_selector);
		}
		// Copy jobs get the same title that ActivityCopyResult sets again afterwards.
		if(getIntent().getBooleanExtra(KEY_IS_COPY, false)) {
			setTitle(R.string.activitypaymentmain_tip92);
		} else {
			setTitle(R.string.activitypaymentmain_tip30);
		}
		switch (resultType) {
		case TYPE_GET_PAYED:
			// TYPE_GET_PAYED (4): the builder gets the failure reason, the refund amount (0 when
			// absent) and the order id. The store id defaults to -1 and hasOrder defaults to
			// false.
			ResultViewBuilder payedResultBuilder = new ResultViewBuilder(this,
				    getIntent().getStringExtra(KEY_FAILED_REASON), getIntent().getDoubleExtra(
				    		  KEY_REFUNDMONEY, 0), orderId);
			payedResultBuilder.setPickUpMode(isSuccess);
			payedResultBuilder.setStoreAndPrintAgain(getIntent().getIntExtra(KEY_STORE,
			-1 ), getIntent().getBooleanExtra(KEY_HAS_ORDER, false));
			mResultLayout.addView(payedResultBuilder.createView());
			// 自取点列表
			if(isSuccess){
				mBodyLayout.setVisibility(View.GONE);
			}else if(stores!=null&&stores.size()>0){
				mTypeTv.setText(R.string.activitypaymentmain_tip26);
				mBodyLayout.setVisibility(View.VISIBLE);
				mPrintPointList.setNeedDivider(true);
				mPrintPointList.setDividerLeftRightMargin(getResources()
						.getDimensionPixelSize(R.dimen.px30), 0);
				mPrintPointList.setAdapter(new PrintPointAdapter(this, resultType, stores));
			}else{
				mBodyLayout.setVisibility(View.GONE);
				// Unlike the pay screen, the loaded list is shown with the type label set even
				// when it comes back empty.
				OrderRequests.loadStores(this, orderId, new JsonResponseHandler() {
					public void handleFailed(int code, Throwable e, JSONObject res) {
					}
		
					public void handleSuccess(int code, JSONObject res) {
						try {
							String json = res.optString("list");
							List<StoreBean> temps = new Gson().fromJson(json,new TypeToken<List<StoreBean>>() {}.getType());
							mTypeTv.setText(R.string.activitypaymentmain_tip26);
							mBodyLayout.setVisibility(View.VISIBLE);
							mPrintPointList.setNeedDivider(true);
							mPrintPointList.setDividerLeftRightMargin(
									getResources().getDimensionPixelSize(R.dimen.px30), 0);
							mPrintPointList.setAdapter(new PrintPointAdapter(ActivityPickupResult.this, resultType, temps));
						} catch (Exception e) {
							// Parse or view errors are only printed, and the list stays hidden.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(int code, Throwable e, Object res) {
						handleFailed(code, e, (JSONObject) res);
					}

					@Override
					public void onSuccess(int code, Object res) {
						handleSuccess(code, (JSONObject) res);
					}
				});
			}
			// The banner is shown for both success and failure, in this case and in the next.
			mBannerLayout.setVisibility(View.VISIBLE);
			AdBannerHelper.loadBanner(this, findViewById(R.id.banner_view), 33);
			break;
		// TYPE_GET_NOPAY (5) and TYPE_GET_FIRST_SWIP (6) share one path. PickUpResultBuilder takes
		// no refund amount, only the reason plus the order and store ids.
		case TYPE_GET_NOPAY:
		case TYPE_GET_FIRST_SWIP:
			PickUpResultBuilder pickUpResultBuilder = new PickUpResultBuilder(this,
					   getIntent().getStringExtra(KEY_FAILED_REASON));
			pickUpResultBuilder.setPickUpMode(isSuccess);
			pickUpResultBuilder.setOrderAndStore(orderId, getIntent().getIntExtra(ActivityPickupResult.KEY_STORE, -1));
			mResultLayout.addView(pickUpResultBuilder.createView());
			if(isSuccess){
				mBodyLayout.setVisibility(View.GONE);
			} else if (stores != null && stores.size() > 0) {
				mTypeTv.setText(R.string.activitypaymentmain_tip26);
				mBodyLayout.setVisibility(View.VISIBLE);
				mPrintPointList.setNeedDivider(true);
				mPrintPointList.setDividerLeftRightMargin(getResources()
						.getDimensionPixelSize(R.dimen.px30), 0);
				mPrintPointList.setAdapter(new PrintPointAdapter(this, resultType, stores));
			} else {
				mBodyLayout.setVisibility(View.GONE);
				OrderRequests.loadStores(this, orderId, new JsonResponseHandler() {
					// Load failures are ignored, so the store list stays hidden.
					public void handleFailed(int code, Throwable e, JSONObject res) {
					}

					public void handleSuccess(int code, JSONObject res) {
						try {
							String json = res.optString("list");
							List<StoreBean> temps = new Gson().fromJson(json,new TypeToken<List<StoreBean>>() {}.getType());
							mTypeTv.setText(R.string.activitypaymentmain_tip26);
							mBodyLayout.setVisibility(View.VISIBLE);
							mPrintPointList.setNeedDivider(true);
							mPrintPointList.setDividerLeftRightMargin(
									getResources().getDimensionPixelSize(R.dimen.px30), 0);
							mPrintPointList.setAdapter(new PrintPointAdapter(ActivityPickupResult.this, resultType, temps));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(int code, Throwable e, Object res) {
						handleFailed(code, e, (JSONObject) res);
					}

					@Override
					public void onSuccess(int code, Object res) {
						handleSuccess(code, (JSONObject) res);
					}
				});
			}
			mBannerLayout.setVisibility(View.VISIBLE);
			AdBannerHelper.loadBanner(this, findViewById(R.id.banner_view), 33);
			break;
		// TYPE_GET_PAYED_INTERRUPT (9) adds the copy, page and remaining-page counts, each 0 when
		// absent. It never shows stores and does not touch the banner.
		case TYPE_GET_PAYED_INTERRUPT:
			PageResultViewBuilder pageResultBuilder = new PageResultViewBuilder(this,
				    getIntent().getStringExtra(KEY_FAILED_REASON), getIntent().getDoubleExtra(
				    		  KEY_REFUNDMONEY, 0), orderId);
			pageResultBuilder.setPickUpMode(isSuccess);
			pageResultBuilder.setStoreAndPrintAgain(getIntent().getIntExtra(KEY_STORE,
			-1 ), getIntent().getBooleanExtra(KEY_HAS_ORDER, false));
			pageResultBuilder.setPageInfo(getIntent().getIntExtra(ActivityPickupResult.KEY_CURCOPY, 0),
					getIntent().getIntExtra(ActivityPickupResult.KEY_CURPAGE, 0),
					getIntent().getIntExtra(ActivityPickupResult.KEY_REMAINPAGES, 0));
			mResultLayout.addView(pageResultBuilder.createView());
			mBodyLayout.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void exitResult() {
		// Every result type returns to MainActivity, clearing the activities above it, before the
		// parent finishes this one.
		startActivity(new Intent(this, MainActivity.class).setFlags(
				    Intent.FLAG_ACTIVITY_CLEAR_TOP));
		super.exitResult();
	}
	
	/**
	 * Handles only the left view: it logs a share event and opens the share content.
	 */
	@OnClick(R.id.left_view)
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
		    TCAgent.onEvent(this, "user_share");
			ShareHelper.shareContentById(this, ShareHelper.SHARE_TYPE_2, 0);
			break;
		}
	}

}
