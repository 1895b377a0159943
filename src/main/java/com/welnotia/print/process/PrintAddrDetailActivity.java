/*
 * Loads one print point's details by print_id and shows its name, image, address, distance,
 * running state, colour and service tips, introduction and phone. addViewIntoContent reads the
 * intent extras first, then loadDetail fetches the store through ProcessApi and bindDetail fills
 * the views. detailBean stays null until the fetch succeeds, so clicks that need it check for null
 * first. Depending on login and state, the print button leads to login, to ChoosePrintFileActivity
 * or to a reminder dialog. Other clicks dial the phone, open a map route or open a web price list.
 */
package com.welnotia.print.process;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.image.ImageLoader;
import com.welnotia.print.image.ImageOptions;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.login.LoginActivity;
import com.welnotia.print.map.MapRouteActivity;
import com.welnotia.print.util.ImageUtils;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.web.WebViewActivity;
import com.welnotia.print.widget.NormalDialog;

import org.json.JSONObject;

/**
 * @Filename PrintAddrDetailActivity.java
 * @Description 打印点地址详情
 */
public class PrintAddrDetailActivity extends BaseActivity {

	@ViewInject(R.id.print_point_name)
	private TextView mTvPrintName;

	@ViewInject(R.id.print_detail_img)
	private ImageView mDetailImg;

	@ViewInject(R.id.detail_address)
	private TextView mTvAddress;

	@ViewInject(R.id.detail_distance)
	private TextView mTvDistance;

	@ViewInject(R.id.print_detail_state)
	private TextView mTvState;

	@ViewInject(R.id.print_detail_state_tip)
	private TextView mTvStateTip;

	@ViewInject(R.id.print_detail_color_tip)
	private TextView mTvColorTip;

	@ViewInject(R.id.print_detail_service_tip)
	private TextView mTvServiceTip;

	@ViewInject(R.id.print_detail_introduction_tip)
	private TextView mTvIntroductionTip;

	@ViewInject(R.id.print_detail_introduction_phone)
	private TextView mTvPhone;

	@ViewInject(R.id.print_go)
	private Button mBtnPrint;

	/**
	 * Store id read from PRINT_ID, or 0 when absent. It is sent with the fetch and passed on to
	 * the file chooser and the price list.
	 */
	private int printId;

	private PrintAddrDetailBean detailBean;

	/**
	 * Intent extra key. When it holds TYPE_FROM_ORDER, the print button's text changes.
	 */
	public static final String TYPE = "type";
	public static final int TYPE_FROM_ORDER = 101;// 从下单提交订单

	public static final String PRINT_ID = "print_id";

	/**
	 * Shows progress while loading. On failure it shows a retry view whose retry calls loadDetail
	 * again; on success it parses the response into detailBean and binds it.
	 */
	private void loadDetail() {
		showProgress(false);
		ProcessApi.fetchStore(this, printId, new JsonResponseHandler() {

			public void handleFailure(int statusCode, Throwable error, JSONObject errorResponse) {
				closeProgress();
				showFailedView(new OnRetryListener() {
					@Override
					public void onRetry() {
						loadDetail();
					}
				});
			}

			public void handleSuccess(int statusCode, JSONObject response) {
				closeProgress();
				detailBean = ProcessApi.parsePrintAddrDetail(response.toString());
				bindDetail();
			}

			// The generic callbacks cast the response to JSONObject and forward it to the handlers
			// above.
			@Override
			public void onFailed(int statusCode, Throwable error, Object errorResponse) {
				handleFailure(statusCode, error, (JSONObject) errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Object response) {
				handleSuccess(statusCode, (JSONObject) response);
			}

		});
	}

	private void bindDetail() {
		// A centre store gets its own title, and at the end of this method its bottom view is
		// hidden.
		if (detailBean.isCenter) {
			setTitle(R.string.center_store_addr);
		} else {
			setTitle(R.string.auto_print_addr);
		}
		mTvPrintName.setText(detailBean.name);

		// load icon
		ImageLoader.getInstance(this).display(detailBean.img, mDetailImg, ImageOptions.create(101));

		mTvAddress.setText(detailBean.addressDigest);
		// The distance is formatted by formatOneDecimal and followed by the R.string.mile text.
		mTvDistance.setText(BaseUtils.formatOneDecimal(detailBean.distanceF) + ResourceUtils.getString(R.string.mile));

		// State 0 hides the state tag and the state text's drawables. States 1 to 5 set a state
		// tip and disable the print button. Any other value leaves the tip and the button as the
		// layout set them.
		if (detailBean.state == 0) {// 正常运行
			mTvStateTip.setText(R.string.state_normal_run);
			findViewById(R.id.print_detail_state_tag).setVisibility(View.GONE);
			mTvState.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else if (detailBean.state == 1) {
			mTvStateTip.setText(R.string.state_3_1);
			findViewById(R.id.print_go).setEnabled(false);
		} else if (detailBean.state == 2) {
			mTvStateTip.setText(R.string.state_3_2);
			findViewById(R.id.print_go).setEnabled(false);
		} else if (detailBean.state == 3) {
			mTvStateTip.setText(R.string.state_3);
			findViewById(R.id.print_go).setEnabled(false);
		} else if (detailBean.state == 4) {
			mTvStateTip.setText(R.string.state_3_1);
			findViewById(R.id.print_go).setEnabled(false);
		} else if (detailBean.state == 5) {
			mTvStateTip.setText(R.string.state_3_1);
			findViewById(R.id.print_go).setEnabled(false);
		}
		// Colour 1 selects the second colour tip; every other value, including 0, selects the
		// first.
		if (detailBean.color == 1) {
			mTvColorTip.setText(R.string.print_addr_color_tip2);
		} else {
			mTvColorTip.setText(R.string.print_addr_color_tip1);
		}
		// When there is no customised service, both its label and its tip are hidden.
		if (TextUtils.isEmpty(detailBean.customizedService)) {
			findViewById(R.id.print_detail_service).setVisibility(View.GONE);
			mTvServiceTip.setVisibility(View.GONE);
		} else {
			mTvServiceTip.setText(detailBean.customizedService);
		}
		mTvIntroductionTip.setText(detailBean.des);
		mTvPhone.setText(detailBean.phone);
		if (detailBean.isCenter) {
			findViewById(R.id.bottom_view).setVisibility(View.GONE);
		}
	}

	@OnClick({ R.id.left_view, R.id.right_content, R.id.print_detail_go_there, R.id.print_detail_value_list,
			R.id.print_go, R.id.print_detail_state_tag, R.id.print_detail_introduction_phone })
	private void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.left_view:
			this.finish();
			break;
		case R.id.print_go:
			// Before the detail has loaded, this click does nothing.
			if (detailBean != null) {
				// Login is checked first, so a logged-out user goes to LoginActivity whatever the
				// state.
				if (AppConfig.currentLogin == null) {
					intent = new Intent(PrintAddrDetailActivity.this, LoginActivity.class);
				} else if (detailBean.state == 0) {
					// is_swap is forwarded from the incoming intent here and from the dialog's
					// continue path.
					intent = new Intent(PrintAddrDetailActivity.this, ChoosePrintFileActivity.class)
							.putExtra("print_name", detailBean.name)
							.putExtra("is_center", detailBean.isCenter)
							.putExtra("print_id", printId)
							.putExtra("is_swap", getIntent().getBooleanExtra("is_swap", false));
				} else {
					// For a non-zero state the user is asked to confirm. The dialog starts the
					// chooser itself, so intent stays null here.
					showPrintRemindDialog();
				}
			} else {
				return;
			}
			break;
		case R.id.print_detail_introduction_phone:
			if (detailBean != null) {
				ImageUtils.dial(this, detailBean.phone);
			}
			break;
		case R.id.print_detail_state_tag:
			ToastUtils.showResToast(this, R.string.print_addr_notify_tip);
			break;
		case R.id.print_detail_go_there:
			if (detailBean != null) {
				startActivity(new Intent(this, MapRouteActivity.class).putExtra("lat", detailBean.latF)
						.putExtra("lng", detailBean.lngF).putExtra("name", detailBean.name));
			}
			break;
		case R.id.print_detail_value_list:
			startActivity(new Intent(this, WebViewActivity.class).putExtra(WebViewActivity.TYPE_KEY,
					7).putExtra(WebViewActivity.EXTRA_ID,
					String.valueOf(printId)));
			break;
		}
		// Only the print_go case sets intent; the other cases start their activities directly.
		if (intent != null)
			startActivity(intent);
	}

	private void readIntentExtras() {
		// 0 when PRINT_ID is absent.
		printId = getIntent().getIntExtra(PRINT_ID, 0);
		// When the user comes from submitting an order, the print button reads as creating a print
		// order.
		if (getIntent().getIntExtra(TYPE, 0) == TYPE_FROM_ORDER) {// 从下单进入
			mBtnPrint.setText(R.string.create_print_order);
		}
	}

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		addView(R.layout.activity_print_detail);
		// readIntentExtras must run before loadDetail because the fetch uses printId.
		readIntentExtras();
		loadDetail();
	}

	/**
	 * State codes compared in showPrintRemindDialog. stateNormal and stateThree are not checked
	 * there.
	 */
	private final int stateNormal = 0;// 正常打印
	private final int stateOne = 1;
	private final int stateTwo = 2;
	private final int stateThree = 3;
	private final int stateFour = 4;
	private final int stateFive = 5;

	/**
	 * Picks the reminder text for states 1, 2, 4 and 5; any other state leaves content empty.
	 * Continue starts ChoosePrintFileActivity with the same extras as a click in the normal state,
	 * and cancel only dismisses the dialog.
	 */
	private void showPrintRemindDialog() {
		String content = "";
		if (detailBean.state == stateOne) {
			content = ResourceUtils.getString(R.string.print_addr_print_remind1);
		} else if (detailBean.state == stateTwo) {
			content = ResourceUtils.getString(R.string.print_addr_print_remind2);
		} else if (detailBean.state == stateFour) {
			content = ResourceUtils.getString(R.string.print_addr_print_remind3);
		} else if (detailBean.state == stateFive) {
			content = ResourceUtils.getString(R.string.print_addr_print_remind4);
		}
		final NormalDialog dialog = new NormalDialog(this, content, R.string.print_addr_print_remind);
		dialog.setPositiveButton(R.string.go_on_print, new NormalDialog.DialogOnClickListener() {
			@Override
			public void onClick() {
				startActivity(new Intent(PrintAddrDetailActivity.this, ChoosePrintFileActivity.class)
						.putExtra("print_name", detailBean.name)
						.putExtra("is_center", detailBean.isCenter)
						.putExtra("print_id", printId)
						.putExtra("is_swap", getIntent().getBooleanExtra("is_swap", false)));
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.cancel, new NormalDialog.DialogOnClickListener() {
			@Override
			public void onClick() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
