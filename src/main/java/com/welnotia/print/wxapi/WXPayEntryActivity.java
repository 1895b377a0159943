/*
 * Passes a WeChat pay result on and closes. Both a first start and a later delivered intent go
 * through handle, whose handleIntent calls back onResp when it can parse the intent; when it
 * can't, the activity just closes.
 */
package com.welnotia.print.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welnotia.print.pay.PlatformWeixin;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat's pay-result entry: the SDK starts it with its answer, whose errCode goes on to the pay
 * screen that asked, as the ERRCODE extra that screen's onNewIntent reads.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest delivery.
		setIntent(intent);
		handle(intent);
	}

	private void handle(Intent intent) {
		if (!WXAPIFactory.createWXAPI(this, PlatformWeixin.payAppId).handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (PlatformWeixin.payScreen != null) {
			// CLEAR_TOP with SINGLE_TOP brings back the pay screen that is already running and
			// finishes what is above it, so the code reaches that screen's onNewIntent instead of
			// a new copy.
			startActivity(new Intent(this, PlatformWeixin.payScreen).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("ERRCODE", resp.errCode));
		}
		finish();
	}
}
