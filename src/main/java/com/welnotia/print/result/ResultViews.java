/*
 * Static factories that inflate one payment, pick-up or exchange result layout each and set it up
 * for a single outcome. Every method inflates without a parent and fills text from its arguments
 * or from a fallback string resource. It then shows or hides optional rows, attaches the caller's
 * click listeners and returns the detached view for the caller to place. No state is kept between
 * calls. Several layouts share ids such as communicate, faied_reason and get_code_layout, so the
 * same find-and-set steps recur with different resources.
 */
package com.welnotia.print.result;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.web.WebViewActivity;

import java.text.MessageFormat;

public class ResultViews {

	/**
	 * Puts the caller's listener on the get button; the code row starts hidden, and once a caller
	 * shows it, tapping it opens WebViewActivity with type 16.
	 */
	public static View createSubmitOrderView(final Context context,OnClickListener l) {
		// With a null parent, the layout parameters declared on the XML root are not applied until
		// the caller adds the view to a container.
		View resultView = LayoutInflater.from(context).inflate(R.layout.pay_result_submit_order_view, null);
		resultView.findViewById(R.id.get).setOnClickListener(l);
		resultView.findViewById(R.id.get_code_layout).setVisibility(View.GONE);
		resultView.findViewById(R.id.get_code_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, WebViewActivity.class).putExtra(WebViewActivity.TYPE_KEY, 16));
			}
		});
		return resultView;
	}
	
	/**
	 * A null or empty reason falls back to the tip32 string resource; the single listener goes on
	 * the communicate button.
	 */
	public static View createFailedNoPayView(Context context, String reason, OnClickListener l) {
		View resultView = LayoutInflater.from(context).inflate(R.layout.pickup_failed_no_pay_view, null);
		if(TextUtils.isEmpty(reason)){
			((TextView)resultView.findViewById(R.id.faied_reason)).setText(R.string.activitypaymentmain_tip32);
		}else {
			((TextView)resultView.findViewById(R.id.faied_reason)).setText(reason);
		}
		resultView.findViewById(R.id.communicate).setOnClickListener(l);
		return resultView;
	}
	
	/**
	 * Uses the same reason fallback as the unpaid view, but here l1 is the communicate action and
	 * l2 goes on request_money_back.
	 */
	public static View createFailedPayedView(Context context, String reason, OnClickListener l1, OnClickListener l2) {
		View resultView = LayoutInflater.from(context).inflate(R.layout.pickup_failed_payed_view, null);
		if(TextUtils.isEmpty(reason)){
			((TextView)resultView.findViewById(R.id.faied_reason)).setText(R.string.activitypaymentmain_tip32);
		}else {
			((TextView)resultView.findViewById(R.id.faied_reason)).setText(reason);
		}
		resultView.findViewById(R.id.request_money_back).setOnClickListener(l2);
		((Button)resultView.findViewById(R.id.request_money_back)).setText("　退款　");
		resultView.findViewById(R.id.communicate).setOnClickListener(l1);
		return resultView;
	}
	
	/**
	 * Falls back to tip108 for the reason; reasonDes is parsed as HTML, so any tags in it render
	 * as formatting, and the description row is hidden when reasonDes is empty.
	 */
	public static View createFailedPayedInterruptView(Context context, String reason, String reasonDes, OnClickListener l1, OnClickListener l2) {
		View resultView = LayoutInflater.from(context).inflate(R.layout.pickup_failed_payed_interrupt_view, null);
		if(TextUtils.isEmpty(reason)){
			((TextView)resultView.findViewById(R.id.faied_reason)).setText(R.string.activitypaymentmain_tip108);
		}else {
			((TextView)resultView.findViewById(R.id.faied_reason)).setText(reason);
		}
		if(TextUtils.isEmpty(reasonDes)){
			resultView.findViewById(R.id.faied_reason_des).setVisibility(View.GONE);
		}else {
			((TextView)resultView.findViewById(R.id.faied_reason_des)).setText(Html.fromHtml(reasonDes));
		}
		resultView.findViewById(R.id.request_money_back).setOnClickListener(l2);
		((Button)resultView.findViewById(R.id.request_money_back)).setText("　　退　款　　");
		// In this layout l1 goes on goon_get, not on a communicate button.
		resultView.findViewById(R.id.goon_get).setOnClickListener(l1);
		return resultView;
	}
	
	/**
	 * canContact picks both the tip text and whether communicate is shown; when it is false,
	 * listener l is never attached.
	 */
	public static View createExchangeFailedView(Context context, boolean canContact, OnClickListener l) {
		View resultView = LayoutInflater.from(context).inflate(R.layout.exchange_result_failed_view, null);
		if(canContact){
			((TextView)resultView.findViewById(R.id.tip_tv)).setText(R.string.activitypaymentmain_tip61);
			resultView.findViewById(R.id.communicate).setVisibility(View.VISIBLE);
			resultView.findViewById(R.id.communicate).setOnClickListener(l);
		}else{
			((TextView)resultView.findViewById(R.id.tip_tv)).setText(R.string.activitypaymentmain_tip57);
			resultView.findViewById(R.id.communicate).setVisibility(View.GONE);
		}
		return resultView;
	}

	/**
	 * print_again always gets l1; l2 is attached only when goOn shows the go_on button.
	 */
	public static View createPickUpSuccessView(Context context, boolean goOn, OnClickListener l1, OnClickListener l2) {
		View resultView = LayoutInflater.from(context).inflate(R.layout.pickup_success_view, null);
		resultView.findViewById(R.id.print_again).setOnClickListener(l1);
		if(goOn){
			resultView.findViewById(R.id.go_on).setOnClickListener(l2);
			resultView.findViewById(R.id.go_on).setVisibility(View.VISIBLE);
		}else{
			resultView.findViewById(R.id.go_on).setVisibility(View.GONE);
		}
		return resultView;
	}
	
	/**
	 * The reason line formats tip63 with the card name and count through MessageFormat, which
	 * groups digits by locale, so a count of 1200 reads 1,200 in an English locale.
	 */
	public static View createExchangeSuccessView(Context context, boolean needShare, String consumCardName,
			int consumCount, String secureCode, String userPassword, OnClickListener l1, OnClickListener l2) {
		View resultView = LayoutInflater.from(context).inflate(R.layout.exchange_result_success_view, null);
		((TextView)resultView.findViewById(R.id.reason)).setText(MessageFormat.format(context.getResources().getString(R.string.activitypaymentmain_tip63), consumCardName, consumCount));
		// Without sharing, look is hidden and the card rows show only the codes given: secureCode
		// "A1" with an empty password keeps card_layout, fills card_num_tv and hides
		// card_password_tv, while both empty hides card_layout entirely.
		if(!needShare){
			((TextView)resultView.findViewById(R.id.success_tv)).setText(R.string.activitypaymentmain_tip58);
			resultView.findViewById(R.id.look).setVisibility(View.GONE);
			if(TextUtils.isEmpty(secureCode) && TextUtils.isEmpty(userPassword)){
				resultView.findViewById(R.id.card_layout).setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(secureCode)){
				((TextView)resultView.findViewById(R.id.card_num_tv)).setText(MessageFormat.format(context.getResources().getString(R.string.activitypaymentmain_tip64), secureCode));
			}else {
				resultView.findViewById(R.id.card_num_tv).setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(userPassword)){
				((TextView)resultView.findViewById(R.id.card_password_tv)).setText(MessageFormat.format(context.getResources().getString(R.string.activitypaymentmain_tip65), userPassword));
			}else{
				resultView.findViewById(R.id.card_password_tv).setVisibility(View.GONE);
			}
		}else {
			((TextView)resultView.findViewById(R.id.success_tv)).setText(R.string.activitypaymentmain_tip78);
			// With sharing, the whole card block is hidden whatever codes were passed.
			resultView.findViewById(R.id.card_layout).setVisibility(View.GONE);
		}
		// Both listeners are attached in every case, including on look after it has been hidden.
		resultView.findViewById(R.id.share).setOnClickListener(l1);
		resultView.findViewById(R.id.look).setOnClickListener(l2);
		return resultView;
	}
	
	/**
	 * Offers three variants of one layout: goOn takes precedence over fromPayment, and only the
	 * last branch shows the get button and wires l2, while l3 goes on share in every branch.
	 */
	public static View createPaySuccessView(final Context context, boolean goOn, boolean fromPayment,OnClickListener l2, OnClickListener l3) {
		View resultView = LayoutInflater.from(context).inflate(
				R.layout.pay_result_success_view, null);

		if (goOn) {
			resultView.findViewById(R.id.tip2).setVisibility(View.GONE);
			resultView.findViewById(R.id.get_code_layout).setVisibility(View.GONE);
			resultView.findViewById(R.id.get).setVisibility(View.GONE);
			resultView.findViewById(R.id.tip).setVisibility(View.GONE);
			resultView.findViewById(R.id.share).setOnClickListener(l3);
		} else if(fromPayment) {
			resultView.findViewById(R.id.tip2).setVisibility(View.GONE);
			resultView.findViewById(R.id.get_code_layout).setVisibility(View.GONE);
			resultView.findViewById(R.id.get).setVisibility(View.GONE);
			resultView.findViewById(R.id.tip).setVisibility(View.VISIBLE);
			((TextView)resultView.findViewById(R.id.tip)).setText(R.string.activitypaymentmain_tip93);
			resultView.findViewById(R.id.share).setOnClickListener(l3);
		}else {
			resultView.findViewById(R.id.tip2).setVisibility(View.VISIBLE);
			resultView.findViewById(R.id.get_code_layout).setVisibility(View.GONE);
			resultView.findViewById(R.id.get).setVisibility(View.VISIBLE);
			resultView.findViewById(R.id.tip).setVisibility(View.VISIBLE);

			((TextView) resultView.findViewById(R.id.get_code)).setText("");
			// Tapping the code opens WebViewActivity with type 16, as in the submit-order view.
			resultView.findViewById(R.id.get_code).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							context.startActivity(new Intent(context, WebViewActivity.class).putExtra(WebViewActivity.TYPE_KEY, 16));
						}
					});

			resultView.findViewById(R.id.get).setOnClickListener(l2);
			resultView.findViewById(R.id.share).setOnClickListener(l3);
		}

		return resultView;
	}

	/**
	 * Wires only the communicate button, to l.
	 */
	public static View createPayFailedView(Context context,OnClickListener l) {
		View resultView = LayoutInflater.from(context).inflate(R.layout.pay_result_pay_failed_view, null);
		resultView.findViewById(R.id.communicate).setOnClickListener(l);
		return resultView;
	}

}
