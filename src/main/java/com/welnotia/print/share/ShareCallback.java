/*
 * ShareParamsBuilder calls it on the same params object just before sharing, so changes made here
 * go out.
 */
package com.welnotia.print.share;

import cn.sharesdk.framework.Platform;

/**
 * Called with the chosen platform and its params just before they are shared.
 */
public interface ShareCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
