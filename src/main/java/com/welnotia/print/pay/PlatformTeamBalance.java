/*
 * Team balance payment option. Its description formats the team balance given at construction into
 * the same string resource the personal balance uses. Its tag maps to pay type 3 in
 * getSelectedPaymentType.
 */
package com.welnotia.print.pay;

import android.app.Activity;

import com.welnotia.print.R;

import java.text.MessageFormat;

public class PlatformTeamBalance extends PlatformPay{
	private double teamBalance;

	public PlatformTeamBalance(Activity activity, double teamBalance) {
		super(activity);
		this.teamBalance = teamBalance;
	}
	
	@Override
	protected String getTag() {
		// Compared in getSelectedPaymentType; this tag maps to pay type 3.
		return "team_balance";
	}
	
	@Override
	protected int getNameResId() {
		return R.string.activitypaymentmain_tip105;
	}

	@Override
	protected String getDescription() {
		return MessageFormat.format(context.getString(R.string.activitypaymentmain_tip109),teamBalance);
	}

	@Override
	protected int getIconRes() {
		return R.drawable.team_item_icon;
	}

	@Override
	protected boolean showNameIcon() {
		return false;
	}

}
