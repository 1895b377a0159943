// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): social share and sign-in without network. It
// hands out the QQ, Wechat and WechatMoments platforms; see Platform for what they report.
package cn.sharesdk.framework;

import android.app.ActivityThread;
import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	/**
	 * Does nothing here, while the real call sets up the SDK before any platform is used.
	 */
	public static void initSDK(Context context) {
	}

	/** A new handle on the named platform; its sign-in state lives in the app's preferences. */
	public static Platform getPlatform(String name) {
		if (QQ.NAME.equals(name)) {
			return new QQ();
		} else if (Wechat.NAME.equals(name)) {
			return new Wechat();
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments();
		}
		return null;
	}

	static Context context() {
		return ActivityThread.currentApplication();
	}
}
