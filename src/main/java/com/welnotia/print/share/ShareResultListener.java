/*
 * Callback that receives share results grouped by platform in one map.
 */
package com.welnotia.print.share;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public interface ShareResultListener {
    public void onShareResult(HashMap<Platform, HashMap<String, Object>> platformHashMap);
}
