// Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq.QQ): signs in and shares without the QQ app
// (as through the web), no network.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
	public static final String NAME = "QQ";

	public QQ() {
		super(NAME, "com.tencent.mobileqq", false);
	}
}
