// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory), billing: no WeChat, no
// network. WeChat counts as installed when its package (com.tencent.mm) is on the device. sendReq(PayReq)
// answers unpaid: it starts the app's <package>.wxapi.WXPayEntryActivity with an intent that
// handleIntent turns into a PayResp with errCode -1. Only a test's own payNextRequest() makes the next
// answer paid (errCode 0).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.concurrent.atomic.AtomicBoolean;

public class WXAPIFactory {
	private static final AtomicBoolean PAY_NEXT = new AtomicBoolean();
	private static final String EXTRA_ERRCODE = "wxapi_stand_in.errCode";
	private static final String EXTRA_ERRSTR = "wxapi_stand_in.errStr";
	private static final String EXTRA_PREPAYID = "wxapi_stand_in.prepayId";
	private static final String EXTRA_EXTDATA = "wxapi_stand_in.extData";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	/** For tests only: the next pay request is answered paid. */
	public static void payNextRequest() {
		PAY_NEXT.set(true);
	}

	private static class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			// Always true here and the app id is dropped, where the WeChat SDK registers it with
			// WeChat.
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean isWXAppSupportAPI() {
			// Any installed WeChat passes here; the WeChat SDK also checks that version's API
			// level.
			return isWXAppInstalled();
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// Only pay requests are sent here; the WeChat SDK also sends others, such as shares.
			if (!(req instanceof PayReq) || !isWXAppInstalled()) {
				return false;
			}
			boolean paid = PAY_NEXT.getAndSet(false);
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra(EXTRA_ERRCODE, paid ? 0 : -1);
			intent.putExtra(EXTRA_ERRSTR, paid ? null : "not paid");
			intent.putExtra(EXTRA_PREPAYID, ((PayReq) req).prepayId);
			intent.putExtra(EXTRA_EXTDATA, ((PayReq) req).extData);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, -1);
			resp.errStr = intent.getStringExtra(EXTRA_ERRSTR);
			resp.prepayId = intent.getStringExtra(EXTRA_PREPAYID);
			resp.extData = intent.getStringExtra(EXTRA_EXTDATA);
			handler.onResp(resp);
			return true;
		}
	}
}
