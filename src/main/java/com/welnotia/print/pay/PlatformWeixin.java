/*
 * WeChat payment option. pay creates an IWXAPI for the app id sent by the server and records the
 * current activity class and that app id in static fields. It then checks that WeChat is installed
 * and supports the API, showing a toast otherwise, before registering the app and sending a
 * PayReq. The payment result returns through ActivityPaymentMain.onNewIntent, not through this
 * class.
 */
package com.welnotia.print.pay;

import android.app.Activity;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseBean;
import com.welnotia.print.util.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付平台
 */
public class PlatformWeixin extends PlatformPay {

	/**
	 * A new api is created on every pay call; it is null before the first call.
	 */
	private IWXAPI api;
	/** The pay screen waiting for WeChat's answer and the app id it paid with (read by WXPayEntryActivity). */
	public static Class<?> payScreen;
	public static String payAppId;

	public PlatformWeixin(Activity activity) {
		super(activity);
	}

	@Override
	protected String getTag() {
		return "weixin";
	}

	/**
	 * 给微信发送支付请求
	 * 
	 * @param bean
	 */
	public void pay(WeixinPayBean bean) {
		api = WXAPIFactory.createWXAPI(context, bean.appid);
		// Both static fields are set before the availability check, so they change even when
		// WeChat cannot be used.
		payScreen = context.getClass();
		payAppId = bean.appid;
		if (checkWeixinAvailable()) {
			api.registerApp(bean.appid);// 将该app注册到微信
			sendPayRequest(bean);
		}

	}

	/**
	 * 发送支付请求至微信，进行页面跳转支付
	 */
	private void sendPayRequest(WeixinPayBean bean) {
		// Every field is copied unchanged from the server's bean into the request.
		PayReq req = new PayReq();
		req.appId = bean.appid;
		req.partnerId = bean.partnerid;// 商户号
		req.prepayId = bean.prepayid;// 预支付交易会话ID
		req.nonceStr = bean.noncestr;// 随机字符串
		req.timeStamp = bean.timestamp;// 时间戳
		req.packageValue = bean.packagevalue;
		req.sign = bean.sign;// 签名
		api.sendReq(req);// 发送到微信请求支付
	}

	/**
	 * 判断微信是否可用
	 * 
	 * @return false表示微信不可用,true表示微信可用
	 */
	private boolean checkWeixinAvailable() {
		if (!api.isWXAppInstalled()) {
			ToastUtils.showResToast(context,
					R.string.activitypaymentmain_tip77);
			return false;
		} else if (!api.isWXAppSupportAPI()) {
			ToastUtils.showResToast(context,
					R.string.activitypaymentmain_tip15);
			return false;
		}
		return true;
	}

	@Override
	protected int getNameResId() {
		return R.string.activitypaymentmain_tip5;
	}

	@Override
	protected String getDescription() {
		return context.getString(R.string.activitypaymentmain_tip6);
	}

	@Override
	protected int getIconRes() {
		return R.drawable.weixin_item_icon;
	}

	@Override
	protected boolean showNameIcon() {
		return false;
	}

	/**
	 * 微信支付的实体类
	 */
	public class WeixinPayBean extends BaseBean {
		/**
		 * The server's payment parameters, held as strings and copied one to one by
		 * sendPayRequest.
		 */
		public String appid;
		public String partnerid;
		public String prepayid;
		public String packagevalue;
		public String noncestr;
		public String timestamp;
		public String sign;
	}

}
