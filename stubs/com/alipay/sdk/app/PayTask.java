// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), billing: no Alipay, no network. pay answers
// unpaid, a result string without 9000 (resultStatus={6001}, as when the user backs out). Only a test's
// own payNextOrder() makes the next answer paid (resultStatus={9000}).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

public class PayTask {
	private static final AtomicBoolean PAY_NEXT = new AtomicBoolean();

	public PayTask(Activity activity) {
	}

	/** For tests only: the next order is answered paid. */
	public static void payNextOrder() {
		PAY_NEXT.set(true);
	}

	/** Called off the main thread, as the real one must be. */
	public String pay(String orderInfo, boolean showLoading) {
		if (PAY_NEXT.getAndSet(false)) {
			return "resultStatus={9000};memo={};result={}";
		}
		return "resultStatus={6001};memo={not paid};result={}";
	}
}
