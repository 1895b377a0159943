/*
 * Shows the user's pick-up orders in a pull-to-refresh list, either for all stores or for one
 * store passed in by STORE_ID. init builds a PickUpListAdapter that loads from the pick-up list
 * endpoint. When a store is given, init also adds a store header and a custom empty view, and
 * fills in their shop details once the adapter reports the store. Login prompts go through
 * startLogin with loginRequestCode. onActivityResult refreshes the adapter after a successful
 * login or an OK result for request 1001.
 */
package com.welnotia.print.process;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.image.ImageLoader;
import com.welnotia.print.image.ImageOptions;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.login.LoginActivity;
import com.welnotia.print.web.WebViewActivity;
import com.welnotia.print.widget.refresh.PullToRefreshListView;

/**
 * @Filename PickUpListActivity.java
 * @Description 取件列表
 */
public class PickUpListActivity extends BaseActivity {
	
	/**
	 * Intent extra holding the store id as an int. When it is absent the id is -1, which selects
	 * the list for all stores.
	 */
	public static final String STORE_ID = "store_id";
	
	@ViewInject(R.id.pull_to_refresh_list)
	private PullToRefreshListView mListView;
	
	private PickUpListAdapter pickUpAdapter;
	
	private int storeId;
	
	private View headView, emptyView;
	
	private DoAfterPayListener doAfterPayListener;
	
	private String printName;
	
	/**
	 * Request code passed by startLogin, which onActivityResult checks to know that the result
	 * came from LoginActivity.
	 */
	private final int loginRequestCode = 1101;
	
	public interface DoAfterPayListener {
		
	}

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		addView(R.layout.activity_pickup_list);
		init();
	}

	public void init() {
		setTitle(R.string.pick_up_list);
		setRightDrawable(R.drawable.interrogantion_selector);
		
		// -1 means no store, so buildRequestParams then sends no id.
		storeId = getIntent().getIntExtra(STORE_ID, -1);
		
		// Without a store, the adapter's own empty icon and title are used. With a store, the
		// bottom bar, the header and a custom empty view are set up instead.
		if (storeId == -1) {
			pickUpAdapter = new PickUpListAdapter(this, mListView, "http://api.print.example/app/printService/pickupList", buildRequestParams(), storeId);
			pickUpAdapter.setEmptyIcon(R.drawable.img_no_order_logo);
			pickUpAdapter.setEmptyTitle(R.string.no_pick_up_order_tip);
		} else {
			pickUpAdapter = new PickUpListAdapter(this, mListView, "http://api.print.example/app/printService/pickupList", buildRequestParams(), storeId);
			
			findViewById(R.id.bottom_container).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_divider).setVisibility(View.VISIBLE);
			
			// The null checks stop a repeated init from adding a second header or rebuilding the
			// empty view.
			if (headView == null) {
				headView = LayoutInflater.from(this).inflate(R.layout.layout_head_shop, null);
				mListView.getRefreshableView().addHeaderView(headView);
			}
			
			if (emptyView == null) {
				emptyView = LayoutInflater.from(this).inflate(R.layout.layout_pickup_list_empty_data, null);
				
				((ImageView) emptyView.findViewById(R.id.empty_icon)).setImageResource(R.drawable.img_no_order_logo);
				((TextView) emptyView.findViewById(R.id.empty_title)).setText(R.string.no_pick_up_order_tip);
				
				emptyView.findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startLogin();
					}
				});
			}
			// The empty view shows the login prompt or the normal message as of this call; a
			// login started from this screen switches it in onActivityResult.
			if (AppConfig.currentLogin == null) {
				emptyView.findViewById(R.id.normal_view).setVisibility(View.GONE);
				emptyView.findViewById(R.id.login_view).setVisibility(View.VISIBLE);
			} else {
				emptyView.findViewById(R.id.normal_view).setVisibility(View.VISIBLE);
				emptyView.findViewById(R.id.login_view).setVisibility(View.GONE);
			}
			pickUpAdapter.setEmptyView(emptyView);
			// Runs once the adapter has loaded the store details. headView and emptyView are
			// non-null here because this listener is only set in the store branch.
			pickUpAdapter.setStoreListener(new PickUpListAdapter.OnStoreLoadedListener() {
				@Override
				public void onStoreLoaded(final PickUpStoreBean store) {
					// Kept so the new-print button can pass the store name to
					// ChoosePrintFileActivity. It stays null until the store loads.
					printName = store.storeName;
					bindStoreHead(headView, store.storeImg, store.storeName);
					bindStoreHead(emptyView, store.storeImg, store.storeName);
					
					// The header passes is_swap true, while the empty view's shop link below
					// leaves it out, so PrintAddrDetailActivity reads false in that case.
					headView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(PickUpListActivity.this, PrintAddrDetailActivity.class)
									.putExtra(PrintAddrDetailActivity.PRINT_ID, store.storeId)
									.putExtra("is_swap", true));
						}
					});
					
					emptyView.findViewById(R.id.shop_info).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(PickUpListActivity.this, PrintAddrDetailActivity.class)
									.putExtra(PrintAddrDetailActivity.PRINT_ID, store.storeId));
						}
					});
				}
			});
		}
		// Attached in both branches, after any header has been added.
		mListView.setAdapter(pickUpAdapter);
	}
	
	private RequestParams buildRequestParams() {
		RequestParams params = new RequestParams();
		// For example, storeId 42 sends id=42, while -1 leaves the params empty.
		if (storeId != -1) params.put("id", storeId);
		return params;
	}
	
	private void bindStoreHead(View head, String img, String name) {
		((TextView) head.findViewById(R.id.head_shop_name)).setText(name);
		ImageLoader.getInstance(this).display(img, (ImageView) head.findViewById(R.id.head_shop_img), ImageOptions.create(101));
	}

	@OnClick({R.id.pickup_print_new, R.id.left_view, R.id.right_content})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		case R.id.pickup_print_new:
			// When no one is logged in, the login screen opens for a result instead of the file
			// chooser, and on return onActivityResult refreshes the list.
			if (AppConfig.currentLogin == null) {
				startLogin();
			} else {
				// printName may still be null here if the store has not loaded yet.
				startActivity(new Intent(PickUpListActivity.this, ChoosePrintFileActivity.class)
						.putExtra("print_id", storeId)
						.putExtra("print_name", printName)
						.putExtra("is_swap", true));
			}
			break;
		case R.id.right_content:
			startActivity(new Intent(this, WebViewActivity.class)
					.putExtra(WebViewActivity.TYPE_KEY, 12));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for the login request or for request 1001 are handled, and only when the
		// result is OK and init has already created the adapter.
		if (requestCode == loginRequestCode || requestCode == 1001) {
			if (resultCode == RESULT_OK && pickUpAdapter != null) {
				// A login from here swaps the empty view's login prompt for the normal message.
				if (requestCode == loginRequestCode && emptyView != null) {
					emptyView.findViewById(R.id.normal_view).setVisibility(View.VISIBLE);
					emptyView.findViewById(R.id.login_view).setVisibility(View.GONE);
				}
				// Reloads the list from the same endpoint with the same params.
				pickUpAdapter.doRefresh();
			}
		}
	}
	
	public void setDoAfterPayInterface(DoAfterPayListener doAfterPay) {
		this.doAfterPayListener = doAfterPay;
	}
	
	/**
	 * Uses loginRequestCode so that onActivityResult can react to the login outcome.
	 */
	private void startLogin() {
		startActivityForResult(new Intent(PickUpListActivity.this, LoginActivity.class), loginRequestCode);
	}
}
