/*
 * Abstract payment screen. It reads the order to pay from its launching Intent, shows an order
 * header, the total and a single-choice list of four payment methods, and passes each outcome to
 * subclass hooks. Startup runs in this order: addViewIntoContent, initPayInfo, initPlatforms, then
 * initViews. Subclasses implement requestPay and hand the server reply to dispatchPayResponse,
 * which starts Alipay or WeChat, or treats a balance payment as already done. payResult collects
 * the outcome from the Alipay callback, from onNewIntent for WeChat, or from the balance path.
 * Both back paths return it to the caller as RESULT_OK or RESULT_CANCELED.
 */
package com.welnotia.print.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.util.ToastUtils;
import com.tendcloud.tenddata.TCAgent;

import java.text.MessageFormat;

import org.json.JSONObject;

/**
 * 支付主页面
 */
public abstract class ActivityPaymentMain extends BaseActivity implements PlatformAlipay.AlipayCallback {

	/**
	 * initPayInfo tries the Serializable bean under KEY_PAY_INFO_BEAN first and reads the JSON
	 * string under KEY_PAY_INFO_JSON only when that bean is absent.
	 */
	public static final String KEY_PAY_INFO_BEAN = "key_pay_info_bean";
	public static final String KEY_PAY_INFO_JSON = "key_pay_info_json";

	/** 总价的容器 */
	@ViewInject(R.id.price_info_layout)
	protected LinearLayout mPriceInfoLayout;
	/** 订单信息的容器 */
	@ViewInject(R.id.goods_info_layout)
	protected LinearLayout mGoodsInfoLayout;
	/** 支付类型选择的容器 */
	@ViewInject(R.id.pay_flatform_layout)
	private LinearLayout mPayFlatformLayout;

	/** 需要支付的总价 */
	@ViewInject(R.id.total_price_tv)
	protected TextView mTotalPriceTv;

	/**
	 * Null after initPayInfo means setup stopped, and the methods that read payInfo later never
	 * run. payInfoJson stays null when the bean extra was present.
	 */
	protected BeanPayInfo payInfo;
	protected String payInfoJson;
	private OrderPayHeader orderPayHeader;

	/**
	 * One group is shared by all four platforms, so checking one radio button unchecks the others.
	 * getSelectedPaymentType reads the current choice from it.
	 */
	private PaymentTypeGroup paymentTypeGroup;

	/** 支付宝的支付平台 */
	protected PlatformAlipay alipayPlatform;
	/** 微信上的支付平台 */
	protected PlatformWeixin weixinPlatform;
	/** 个人余额的支付平台 */
	protected PlatformBalance balancePlatform;
	/** 团队余额的支付平台 */
	protected PlatformTeamBalance teamBalancePlatform;

	/** 是否付款成功 */
	private boolean payResult = false;
	/** 是否是首次下单 */
	protected boolean isFirstOrder = false;
	/**
	 * Subtracted from the total only while isFirstOrder is true. It keeps its previous value, 0 at
	 * start, when the first-order request fails.
	 */
	protected double orderDiscount = 0.00;

	@ViewInject(R.id.tip)
	protected TextView mRemindTipTv;

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		needHeader(true);
		addView(R.layout.activity_payment_main);
		initPayInfo();
		// When payInfo could not be built, initPayInfo has already called finish. This return
		// stops the platform and view setup, which would otherwise dereference the null payInfo.
		if (payInfo == null) {
			return;
		}
		initPlatforms();
		initViews();
	}

	/**
	 * 是否需要去请求首次下单信息
	 * 
	 * @return true是需要的，false不需要
	 */
	public abstract boolean needFirstTimeFreeInfo();

	public abstract void init();

	/**
	 * 初始化透传过来的支付信息
	 */
	private void initPayInfo() {
		if (getIntent() == null) {// 如果要支付的信息为null
			ToastUtils.showResToast(this, R.string.activitypaymentmain_error2);
			finish();
		} else {
			Intent intent = getIntent();
			payInfo = (BeanPayInfo) intent.getSerializableExtra(KEY_PAY_INFO_BEAN);
			if (payInfo == null) {// 在bean中无法获取到,尝试在json中取
				payInfoJson = intent.getStringExtra(KEY_PAY_INFO_JSON);
				Gson gson = new Gson();
				// When the JSON extra is also missing, Gson receives null and returns null, so the
				// error toast below is shown.
				payInfo = gson.fromJson(payInfoJson, BeanPayInfo.class);// json解析为bean
				if (payInfo == null) {// 初始化数据失败
					ToastUtils.showResToast(this, R.string.activitypaymentmain_error2);
					finish();
				}
			}

		}
	}

	/**
	 * 初始化支付平台和信息
	 */
	private void initPlatforms() {
		// Both balances are read from AppConfig.currentLogin once, here, so the description text
		// shows the values known when the screen opened.
		orderPayHeader = new OrderPayHeader(this, payInfo);
		paymentTypeGroup = new PaymentTypeGroup();
		alipayPlatform = new PlatformAlipay(this, this);
		weixinPlatform = new PlatformWeixin(this);
		balancePlatform = new PlatformBalance(this,
				AppConfig.currentLogin.balanceF);
		teamBalancePlatform = new PlatformTeamBalance(this,
				AppConfig.currentLogin.teamBalanceF);
		// This runs before any getView call, while each radioButton is still null. The click
		// listener and the registration with the group are therefore done later, inside
		// PlatformPay.getView.
		alipayPlatform.setSelector(paymentTypeGroup);
		weixinPlatform.setSelector(paymentTypeGroup);
		balancePlatform.setSelector(paymentTypeGroup);
		teamBalancePlatform.setSelector(paymentTypeGroup);
	}

	/**
	 * 初始化页面
	 */
	private void initViews() {
		setTitle(R.string.activitypaymentmain_title);
		mGoodsInfoLayout.setVisibility(View.VISIBLE);
		View headerView = orderPayHeader.createHeaderView();
		if (headerView != null) {
			mGoodsInfoLayout.addView(headerView);
		}
		// The full total is shown first. It is replaced by the discounted total if the first-order
		// reply says this is a first order.
		mTotalPriceTv.setText(MessageFormat.format(
				getString(R.string.activitypaymentmain_tip11),
				BaseUtils.formatTwoDecimals(payInfo.totalPrice)));

		if (needFirstTimeFreeInfo()) {// 如果需要去请求免费下单接口
			requestFirstTimeFree();// 去请求是否是免费下单的接口
		} else {// 如果不需要去请求免费下单接口
			init();// 初始化其他信息
		}
		// refreshPrices runs straight away, so when the first-order request is pending it runs
		// before init and before the discount is known.
		refreshPrices();// 刷新价格
		if (needRemindTip()) {
			mRemindTipTv.setVisibility(View.VISIBLE);
		} else {
			mRemindTipTv.setVisibility(View.GONE);
		}
	}

	/**
	 * 在子类中，判断是否需要一个提示显示给用户
	 * 
	 * @return
	 */
	public abstract boolean needRemindTip();

	/**
	 * 判断是否选择了支付方式
	 * 
	 * @return
	 */
	private boolean isPaymentTypeSelected() {
		// -1 means no radio button is checked, and in that case the pay button does nothing.
		return getSelectedPaymentType() != -1;
	}

	/**
	 * 请求是否是首次免费下单的接口
	 */
	private void requestFirstTimeFree() {
		showProgress(true);
		PaymentApi.checkActivityFree(this, new JsonResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Object response) {
				handleSuccess(statusCode, (JSONObject) response);
			}

			@Override
			public void onFailed(int statusCode, Throwable e, Object errorResponse) {
				handleFailure(statusCode, e, (JSONObject) errorResponse);
			}

			public void handleFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				closeProgress();
				isFirstOrder = false;// 请求失败就当做不是首次下单
			}

			public void handleSuccess(int statusCode, JSONObject response) {
				closeProgress();
				// A reply without a "data" object resets both fields, so no discount is shown or
				// subtracted.
				JSONObject dataJson = response.optJSONObject("data");
				if (dataJson != null) {
					isFirstOrder = dataJson.optBoolean("isFirstOrder", false);// 是否是首次下单
					orderDiscount = dataJson.optDouble("orderDiscount", 0);// 首次下单送多少钱
				} else {
					isFirstOrder = false;
					orderDiscount = 0;
				}
				refreshGoodsDiscount();
				if (isFirstOrder) {
					// 总价展示减去优惠后的金额
					double totalPay = payInfo.totalPrice - orderDiscount <= 0 ? 0
							: payInfo.totalPrice - orderDiscount;
					mTotalPriceTv
							.setText(MessageFormat.format(
									getString(R.string.activitypaymentmain_tip11),
									BaseUtils.formatTwoDecimals(totalPay)));
				}
				// init runs last, so subclasses already see the final isFirstOrder and
				// orderDiscount.
				init();
			}
		});
	}

	/**
	 * The header's back button goes through the same onBack veto as the system back key.
	 */
	@OnClick({ R.id.left_view, R.id.pay_btn })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_view:
			if (onBack(payResult)) {// 外界需要finish
				finishWithResult(payResult);
			}
			break;
		case R.id.pay_btn:
			if (isPaymentTypeSelected()) {
				// The analytics event is sent only when a method is chosen, before the subclass
				// starts its request.
				TCAgent.onEvent(this, "user_pay_order");
				requestPay();// 去请求支付
			}
			break;
		}
	}

	/**
	 * 在子类中，刷新商品显示的数量和价格
	 */
	protected abstract void refreshPrices();

	/**
	 * 解析请求接口返回值
	 * 
	 * @param bean
	 */
	protected void dispatchPayResponse(BeanThreePlatformPay bean) {
		// The code values follow the payManner numbering used in PaymentApi. Any other value is
		// ignored.
		switch (bean.code) {
		case 0:// 支付宝支付
			// If the Alipay order string is missing, a failure toast is shown and payResult is
			// left unchanged.
			if (!TextUtils.isEmpty(bean.aliUrl)) {
				alipayPlatform.pay(bean.aliUrl);
			} else {
				ToastUtils.showResToast(this, R.string.fail_view_tip1);
			}
			break;
		case 1:// 微信支付
			if (bean.wxPara != null) {
				weixinPlatform.pay(bean.wxPara);
			} else {
				ToastUtils.showResToast(this, R.string.fail_view_tip1);
			}
			break;
		case 2:// 个人余额支付
		case 3:// 团队余额支付
			// A balance payment is already settled by the server reply, so success is recorded
			// here without any platform callback.
			payResult = true;
			onNoPlatformpayResult(true);
			break;
		}
	}

	/**
	 * 发送支付结果给上一页
	 * 
	 * @param result
	 */
	protected void finishWithResult(boolean result) {
		if (result) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * 展示可用的支付方式
	 * 
	 * @param showTeamBalance
	 *            是否显示团队余额
	 * @param showBalance
	 *            是否显示个人余额
	 * @param showAlipay
	 *            是否显示支付宝
	 * @param showWeixin
	 *            是否显示微信
	 */
	protected void showPaymentTypes(boolean showTeamBalance,
			boolean showBalance, boolean showAlipay, boolean showWeixin) {
		if (!showTeamBalance && !showBalance && !showAlipay && !showWeixin) {
			mPayFlatformLayout.setVisibility(View.GONE);
		} else {// 有可以显示的支付方式
			mPayFlatformLayout.setVisibility(View.VISIBLE);
			// Rows are appended in a fixed order: team balance, personal balance, Alipay, WeChat.
			// A divider follows every row except WeChat.
			if (showTeamBalance) {
				mPayFlatformLayout.addView(teamBalancePlatform.getView());
				mPayFlatformLayout.addView(DividerViews.createDivider(this));
			}
			if (showBalance) {
				mPayFlatformLayout.addView(balancePlatform.getView());
				mPayFlatformLayout.addView(DividerViews.createDivider(this));
			}
			if (showAlipay) {
				mPayFlatformLayout.addView(alipayPlatform.getView());
				mPayFlatformLayout.addView(DividerViews.createDivider(this));
			}
			if (showWeixin) {
				mPayFlatformLayout.addView(weixinPlatform.getView());
			}
		}
	}

	/**
	 * 当前选择的支付方式：0支付宝，1微信，3团队余额，未选择为-1，其余为2
	 */
	protected int getSelectedPaymentType() {
		// The default of 2 covers personal balance, because that branch is empty. Example: the tag
		// "personal_balance" gives 2 and "team_balance" gives 3.
		int payType = 2;
		if (paymentTypeGroup.getSelectedTag() == null) {
			payType = -1;
		} else if (paymentTypeGroup.getSelectedTag().equals(
				alipayPlatform.getTag())) {
			payType = 0;
		} else if (paymentTypeGroup.getSelectedTag().equals(
				weixinPlatform.getTag())) {
			payType = 1;
		} else if (paymentTypeGroup.getSelectedTag().equals(
				balancePlatform.getTag())) {

		} else if (paymentTypeGroup.getSelectedTag().equals(
				teamBalancePlatform.getTag())) {
			payType = 3;
		}
		return payType;
	}

	/**
	 * 判断返回键是否可以被执行
	 * 
	 * @param payResult
	 *            支付的结果
	 */
	public abstract boolean onBack(boolean payResult);

	@Override
	public void onBackPressed() {
		// The subclass can veto leaving the screen. When onBack returns true, the activity
		// finishes and reports payResult.
		if (onBack(payResult)) {
			finishWithResult(payResult);
		}
	}

	/**
	 * 设置各支付方式的状态
	 * 
	 * @param teamDisable
	 * @param myDisable
	 * @param aliDisable
	 * @param wxDisable
	 */
	protected void setPaymentTypesDisabled(boolean teamDisable,
			boolean myDisable, boolean aliDisable, boolean wxDisable) {
		// The effect is defined by PlatformPay.setDisabled and applies only to rows whose view has
		// already been built.
		alipayPlatform.setDisabled(aliDisable);
		weixinPlatform.setDisabled(wxDisable);
		balancePlatform.setDisabled(myDisable);
		teamBalancePlatform.setDisabled(teamDisable);
	}

	protected void refreshGoodsDiscount() {
		if (isFirstOrder) {
			orderPayHeader.showFreeAmount(orderDiscount);
		} else {
			orderPayHeader.hideFreeLayout();
		}
	}

	/**
	 * Example: a total of 20 with a first-order discount of 5 gives 15; a total of 3 with a
	 * discount of 5 gives 0. Without a first order, the full total is returned.
	 */
	protected double computePayAmount() {
		double amount = 0;
		if (isFirstOrder) {
			if (payInfo.totalPrice - orderDiscount <= 0) {
				amount = 0;
			} else {
				amount = payInfo.totalPrice - orderDiscount;
			}
		} else {
			amount = payInfo.totalPrice;
		}
		return amount;
	}

	/**
	 * 向服务器发送请求支付订单
	 */
	public abstract void requestPay();

	@Override
	public void onAlipayBack(boolean result) {
		// payResult is stored before the subclass is notified, so a later back press reports the
		// Alipay outcome.
		payResult = result;
		onAlipayResult(result);
	}

	/**
	 * 支付宝支付的结果
	 * 
	 * @param result
	 *            true成功，false失败
	 */
	public abstract void onAlipayResult(boolean result);

	/**
	 * 微信支付的结果
	 * 
	 * @param result
	 *            true成功，false失败
	 */
	public abstract void onWeixinpayResult(boolean result);

	/**
	 *  不用第三方支付平台支付的结果
	 *  因为两种余额支付不需要调用支付平台的接口，所以单独处理
	 *  
	 * @param result true成功，false失败
	 */
	public abstract void onNoPlatformpayResult(boolean result);

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {// 在这里接受微信的回调支付
			// setIntent makes later getIntent calls return this callback intent.
			setIntent(intent);
			// A missing ERRCODE reads as -1000 and falls into the failure branch. A code of -2
			// only shows a toast and does not call onWeixinpayResult.
			if (intent.getIntExtra("ERRCODE", -1000) == 0) {
				payResult = true;
				onWeixinpayResult(true);
			} else if (intent.getIntExtra("ERRCODE", -1000) == -2) {
				payResult = false;
				ToastUtils.showToast(this,
						getString(R.string.activitypaymentmain_tip49));
			} else {
				payResult = false;
				onWeixinpayResult(false);
			}
		} else {
			// A null intent counts as a failed payment but does not call onWeixinpayResult.
			payResult = false;
			ToastUtils.showResToast(this, R.string.activitypaymentmain_tip38);
		}
	}
}
