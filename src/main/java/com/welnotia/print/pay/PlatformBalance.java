/*
 * Personal balance payment option. Its description formats the balance given at construction into
 * a string resource with MessageFormat, which applies locale number formatting (for example,
 * 1234.5 becomes "1,234.5" in an English locale).
 */
package com.welnotia.print.pay;

import android.app.Activity;

import com.welnotia.print.R;

import java.text.MessageFormat;

/**
 * 个人余额支付平台
 */
public class PlatformBalance extends PlatformPay {
	private double balance;;

	public PlatformBalance(Activity activity, double balance) {
		super(activity);
		this.balance = balance;
	}

	@Override
	protected String getTag() {
		// Compared in getSelectedPaymentType; this tag maps to pay type 2.
		return "personal_balance";
	}

	@Override
	protected int getNameResId() {
		return R.string.activitypaymentmain_tip106;
	}

	@Override
	protected String getDescription() {
		return MessageFormat.format(
				context.getString(R.string.activitypaymentmain_tip109),
				balance);
	}

	@Override
	protected int getIconRes() {
		return R.drawable.person_item_icon;
	}

	@Override
	protected boolean showNameIcon() {
		return false;
	}
}
