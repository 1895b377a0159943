/*
 * Alipay payment option. pay runs PayTask on a new thread and sends the result string to a Handler
 * on the main looper. The Handler parses resultStatus and calls AlipayCallback with true only for
 * the success status. Any other status, or a string that cannot be parsed, reports false.
 */
package com.welnotia.print.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.welnotia.print.R;

/**
 * 支付宝支付平台
 */
public class PlatformAlipay extends PlatformPay {

	private Handler handler;

	public PlatformAlipay(Activity activity, final AlipayCallback callback) {
		super(activity);
		// The Handler is bound to the main looper, so the callback runs on the UI thread even
		// though the payment runs on a worker thread.
		handler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				String resultInfo = (String) msg.obj;
				// Returns null if no resultStatus part is found or parsing throws.
				// TextUtils.equals then gives false, so the payment is reported as failed.
				String resultStatus = parseResultStatus(resultInfo);
				switch (msg.what) {
				case 1: {
					// resultStatus为9000代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						callback.onAlipayBack(true);
					} else {
						// 8000代表支付结果确认中，其余为支付失败
						if (TextUtils.equals(resultStatus, "8000")) {
							callback.onAlipayBack(false);
						} else {
							callback.onAlipayBack(false);
						}
					}
					break;
				}
				default:
					break;
				}
			}
		};
	}

	/**
	 * 解析出resultStatus状态码
	 * 
	 * @param resultInfo
	 * @return
	 */
	private String parseResultStatus(String resultInfo) {
		String resultStatus = null;
		try {
			// 按";"拆分返回结果
			String[] resultParams = resultInfo.split(";");
			for (String resultParam : resultParams) {
				if (resultParam.startsWith("resultStatus")) {
					resultStatus = extractField(resultParam, "resultStatus");
				}
				if (resultParam.startsWith("result")) {
					extractField(resultParam, "result");
				}
				if (resultParam.startsWith("memo")) {
					extractField(resultParam, "memo");
				}
			}
		} catch (Exception e) {
			// Any exception, such as a null input, is caught here, and whatever resultStatus was
			// found before it is returned.
			e.printStackTrace();
		}
		return resultStatus;
	}

	/**
	 * 截取"字段名={值}"中的值
	 */
	private String extractField(String resultParam, String field) {
		// Takes the text between "field={" and the last "}" of the part. Example: "memo={ok}" with
		// field memo gives a start of 6 and an end of 8, so the result is "ok".
		String data = field + "={";
		int indexFrom = resultParam.indexOf(data);
		return resultParam.substring(indexFrom + data.length(),
				resultParam.lastIndexOf("}"));
	}

	@Override
	protected String getTag() {
		// This id becomes the radio button's tag and is compared in getSelectedPaymentType.
		return "alipay";
	}

	/**
	 * 支付宝支付
	 * 
	 * @param orderInfo
	 *            orderInfo
	 */
	public void pay(final String orderInfo) {
		// 在新线程中调用支付接口，结果通过handler返回主线程
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// PayTask needs an Activity. The constructor only accepts an Activity, so this
				// cast holds.
				PayTask alipay = new PayTask((Activity) context);
				String result = alipay.pay(orderInfo, true);
				Message msg = new Message();
				// what=1 matches case 1 in the Handler; any other value is ignored.
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	public interface AlipayCallback {
		/**
		 * 支付宝支付的回调
		 * 
		 * @param payResult
		 *            支付的结果true为支付成功
		 */
		void onAlipayBack(boolean payResult);
	}

	@Override
	protected int getNameResId() {
		return R.string.activitypaymentmain_tip3;
	}

	@Override
	protected String getDescription() {
		return context.getString(R.string.activitypaymentmain_tip4);
	}

	@Override
	protected int getIconRes() {
		return R.drawable.alipay_item_icon;
	}

	@Override
	protected boolean showNameIcon() {
		return false;
	}
}
