/*
 * Holds process-wide mutable static settings: login and session data, the device fields written at
 * application start, and cache limits.
 */
package com.welnotia.print.app;

import com.amap.api.location.AMapLocation;
import com.welnotia.print.login.BeanLogin;

public class AppConfig {
	public static BeanLogin currentLogin; // 当前登录的数据
	public static String sessionToken;
	public static int deviceType;  // --0手机 1-pad
	public static AMapLocation lastLocation = null; //最后一次定位数据
	public static String deviceId = "";
	public static String channelId = "";
	public static String agreementKey = "agreement";
	public static String servicePhone = "400-000-0000"; //客服电话
	/**
	 * The value is 7 days, or 604,800,000 ms, which still fits in int arithmetic before it is
	 * widened to long.
	 */
	public static long cacheExpireMillis = 7 * 24 * 60 * 60 * 1000; //缓存内容过期时间毫秒
	/**
	 * The value is 100 MB, or 104,857,600 bytes.
	 */
	public static long maxCacheBytes = 100 * 1024 * 1024; //缓存的大小
}
