/*
 * Shows the outcome of a payment. setupContent reads the order, store and flags from the intent,
 * picks a PickUpResultPresenter constructor from them and fills the shared layout. For a
 * successful payment, the pickup stores come from a JSON or serialized extra, or failing that from
 * OrderRequests.loadStores. A pickup code is also fetched for online orders that are not copies.
 * The asynchronous handlers write to payResultView and the inherited views after setupContent has
 * returned. Exit logs the outcome and returns to MainActivity.
 */
package com.welnotia.print.result;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotia.print.R;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.main.MainActivity;
import com.welnotia.print.process.AdBannerHelper;
import com.welnotia.print.process.StoreBean;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 支付状态页面 - 成功/失败
 */
public class ActivityPayResult extends ActivityResult {
	
	public final static String KEY_ALREADY_SWIP = "key_already_swip";
	public final static String KEY_IS_OFFLINE_PAY = "key_is_offline_pay";
	public final static String KEY_ISCOPY = "key_iscopy";
	public final static String KEY_STOREID = "key_storeid";
	public final static String KEY_ORDERID = "key_orderid";
	public final static String KEY_ADDRS_JSON = "key_addrs_json";
	public final static String KEY_ADDRS_BEAN = "key_addrs_bean";

	private PickUpResultPresenter payResultView;
	private boolean alreadySwiped = false;
	private boolean isOfflinePay = false;
	private boolean isCopy = false;

	@Override
	protected void setupContent() {
		int storeId = getIntent().getIntExtra(KEY_STOREID, -1);
		//订单id
		int orderId = getIntent().getIntExtra(KEY_ORDERID, -1);
		alreadySwiped = getIntent().getBooleanExtra(KEY_ALREADY_SWIP, false);
		// Defaults to true, so an intent without this extra counts as offline and skips the pickup
		// code request below.
		isOfflinePay = getIntent().getBooleanExtra(KEY_IS_OFFLINE_PAY, true);
		isCopy = getIntent().getBooleanExtra(KEY_ISCOPY, false);
		// 自取点列表
		List<StoreBean> stores = null;
		// Stores are read only on success. The JSON extra wins when both extras exist, and a parse
		// failure leaves stores null.
		if(isSuccess) {
		    if(getIntent().hasExtra(KEY_ADDRS_JSON)) {
			    stores = parseStores(getIntent().getStringExtra(KEY_ADDRS_JSON));
		    }else if(getIntent().hasExtra(KEY_ADDRS_BEAN)){
			    stores = (List<StoreBean>) getIntent().getSerializableExtra(KEY_ADDRS_BEAN);
		    }
        }
		setTitle(R.string.activitypaymentmain_tip29);
		// Branch order matters: copy wins over everything, then a negative store id, then the
		// first store of a non-empty list. For example, store id 3 with an empty list falls
		// through to the last branch.
		if(isCopy) {
			payResultView = new PickUpResultPresenter(this);
			mTypeTv.setText("");
		} else if (storeId < 0) {
			payResultView = new PickUpResultPresenter(this, isOfflinePay, alreadySwiped, storeId, orderId);
			if(stores!=null&&stores.size()>0){
				mTypeTv.setText(R.string.activitypaymentmain_tip26);
			}else{
				mTypeTv.setText("");
			}
		} else if (stores != null && stores.size() > 0) {
			// Only the first store's location and name go to the presenter; all stores appear in
			// the list below.
			payResultView = new PickUpResultPresenter(this, isOfflinePay, stores.get(0).latF,
					stores.get(0).lngF, orderId, stores.get(0).name, alreadySwiped, storeId);
			mTypeTv.setText(R.string.activitypaymentmain_tip25);
		}
		else {
			payResultView = new PickUpResultPresenter(this, isOfflinePay, alreadySwiped, storeId,orderId);
			mTypeTv.setText("");
		}
		// Every branch above assigns payResultView, so it is never null here.
		payResultView.setSuccess(isSuccess);
		mResultLayout.addView(payResultView.createView());
		//加载自取码
		if(!isCopy && !isOfflinePay) {
			OrderRequests.loadPickUpCode(this, orderId, new JsonResponseHandler() {
				public void handleFailed(int code, Throwable e, JSONObject res) {
				}
	
				public void handleSuccess(int code, JSONObject res) {
					if (res != null) {
						// optString returns an empty string when "data" is absent.
						String pickUpCode = res.optString("data");
						payResultView.showPickUpCode(pickUpCode);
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
		// 支付成功加载绑定点
		if (isSuccess) {
			if(stores!=null&&stores.size()>0){
				mBodyLayout.setVisibility(View.VISIBLE);
				mPrintPointList.setNeedDivider(true);
				mPrintPointList.setDividerLeftRightMargin(getResources()
						.getDimensionPixelSize(R.dimen.px30), 0);
				mPrintPointList.setAdapter(new PrintPointAdapter(this, TYPE_PAY, stores));
			}else{
				// With no stores from the intent, the list stays hidden until loadStores returns;
				// copy orders never request it.
				mBodyLayout.setVisibility(View.GONE);
				if(!isCopy){
					OrderRequests.loadStores(this, orderId, new JsonResponseHandler() {
						public void handleFailed(int code, Throwable e, JSONObject res) {
						}
		
						public void handleSuccess(int code, JSONObject res) {
							try {
								String json = res.optString("list");
								// A null or empty result still shows the body but clears the type
								// label. Any parse or view error is caught and only printed.
								List<StoreBean> temps = new Gson().fromJson(json,new TypeToken<List<StoreBean>>() {}.getType());
								mBodyLayout.setVisibility(View.VISIBLE);
								mPrintPointList.setNeedDivider(true);
								mPrintPointList.setDividerLeftRightMargin(
										getResources().getDimensionPixelSize(R.dimen.px30), 0);
								mPrintPointList.setAdapter(new PrintPointAdapter(ActivityPayResult.this, TYPE_PAY, temps));
								if(temps==null||temps.size()<=0){
									mTypeTv.setText("");
								}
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
			}
			// The banner appears on each success, whether or not any stores were found.
			mBannerLayout.setVisibility(View.VISIBLE);
			AdBannerHelper.loadBanner(this, findViewById(R.id.banner_view), 3);
		} else {
			// A failed payment shows only the result panel: the type label is cleared and the
			// store list and banner are hidden.
			mTypeTv.setText("");
			mBodyLayout.setVisibility(View.GONE);
			mBannerLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void exitResult() {
		// Logs pay_success or pay_fail, then clears the back stack down to MainActivity; the
		// parent then finishes this screen.
		TCAgent.onEvent(this, isSuccess?"pay_success":"pay_fail");
		startActivity(new Intent(this, MainActivity.class).setFlags(
				    Intent.FLAG_ACTIVITY_CLEAR_TOP));
		super.exitResult();
	}
}
