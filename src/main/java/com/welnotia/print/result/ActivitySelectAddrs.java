/*
 * Lists the stores for an order. Once the layout is added, loadAddrs sets up the top bar, reads
 * the order id from the intent and requests the stores through OrderRequests.loadStores. The
 * request handler then fills the ListView with a SelectAddrsAdapter. The left top-bar button and
 * the back key both just finish the screen.
 */
package com.welnotia.print.result;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotia.print.R;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.process.StoreBean;
import com.welnotia.print.util.ToastUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 选择地址列表
 *
 */
public class ActivitySelectAddrs extends BaseActivity {
	@ViewInject(R.id.list)
	public ListView mListView;
	private int orderId = -1;
	
	public final static String KEY_ORDERID = "key_orderid";
	
	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		needHeader(true);
		addView(R.layout.activity_select_addrs);
		// The request starts as soon as the view is added, and the list stays empty until it
		// returns.
		loadAddrs();
	}
	
	@OnClick(R.id.left_view)
    private void onClick(View v) {
        switch(v.getId()) {
            case R.id.left_view:
            	closePage();
                break;
        }
    }
    
    @Override
    public void onBackPressed() {
    	closePage();
    }

	/**
	 * 关闭
	 */
	private void closePage() {
		finish();
	}

	private void loadAddrs() {
		setTitle(R.string.activitypaymentmain_tip94);
		setLeftVisibility(View.VISIBLE);
		setRightVisibility(View.INVISIBLE);
		// A null intent or a missing extra sends -1 as the order id.
		orderId = (getIntent() != null) ? getIntent().getIntExtra(KEY_ORDERID, -1) : -1;
		OrderRequests.loadStores(this, orderId, new JsonResponseHandler(){
			public void handleFailed(int code, Throwable e, JSONObject res) {
				// A failed request shows a toast with the error text taken from the response.
				ToastUtils.showToast(ActivitySelectAddrs.this, 
						BaseUtils.getErrorMessage(res));
			}

			public void handleSuccess(int code, JSONObject res) {
				try {
					// The stores come from the "list" field of the response. A parse or adapter
					// error shows a generic load-failed toast instead of the list.
					String json = res.optString("list");
					List<StoreBean> temps = new Gson().fromJson(json,new TypeToken<List<StoreBean>>() {}.getType());
					mListView.setAdapter(new SelectAddrsAdapter(ActivitySelectAddrs.this, 
							mListView, temps));
				} catch(Exception e) {
					e.printStackTrace();
					ToastUtils.showResToast(ActivitySelectAddrs.this, R.string.base_load_failed_title);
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
