/*
 * Builds the view shown after a points exchange: a success view filled from the stored exchange
 * info, or a failure view whose button dials the service number. Callers set showExchange,
 * exchangeInfo and fileBean through the setters. The success buttons read exchangeInfo and
 * fileBean when tapped rather than when built.
 */
package com.welnotia.print.result;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseBean;
import com.welnotia.print.process.ChooseFileBean;
import com.welnotia.print.process.PrintTypeSetActivity;
import com.welnotia.print.share.ShareHelper;
import com.welnotia.print.util.ImageUtils;

public class ManagerExchangeResult {

	private Context context;
	private boolean showExchange;
	private BeanSuccessInfo exchangeInfo;
	private ChooseFileBean fileBean;
	private boolean canPrint;

	/**
	 * Data for a successful exchange; isPrintLib picks which share type the share button uses, and
	 * exchangeProductId is the id that gets shared.
	 */
	public static class BeanSuccessInfo extends BaseBean {
		public boolean isPrintLib;
		public String name;
		public String num;
		public String password;
		public int exchangeProductId;
		public int jifen;
	}

	public ManagerExchangeResult(Context context, boolean canPrint) {
		this.context = context;
		this.canPrint = canPrint;
	}

	public View createView() {
		// If showExchange is true but no info was set, an empty View is returned; if showExchange
		// is false, the failure view is built whatever the info holds.
		return showExchange ? exchangeInfo == null ? new View(context)
				: ResultViews.createExchangeSuccessView(context,
						exchangeInfo.isPrintLib, exchangeInfo.name,
						exchangeInfo.jifen, exchangeInfo.num,
						exchangeInfo.password, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ShareHelper
										.shareContentById(
												context,
												exchangeInfo.isPrintLib ? ShareHelper.SHARE_TYPE_5
														: ShareHelper.SHARE_TYPE_8,
												exchangeInfo.exchangeProductId);
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// fileBean is read at click time, so a setFileBean call after
								// createView still applies; it is null if never set.
								context.startActivity(new Intent(context,
										PrintTypeSetActivity.class).putExtra(
										"file_bean",
										fileBean).putExtra(
										"is_swap",
										false));
							}
						}) : ResultViews.createExchangeFailedView(context,
				canPrint, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ImageUtils.dial(context, AppConfig.servicePhone);
					}
				});
	}

	public void setFileBean(ChooseFileBean fileBean) {
		this.fileBean = fileBean;
	}

	public void setExchangeInfo(BeanSuccessInfo exchangeInfo) {
		this.exchangeInfo = exchangeInfo;
	}

	public void setShowExchange(boolean showExchange) {
		this.showExchange = showExchange;
	}
}
