/*
 * A plain mutable holder of share settings. Each field matches a ShareParamsBuilder setter;
 * callbackResult goes with setCallbackResult and callback with setShareCallback.
 */
package com.welnotia.print.share;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * What to share and how; ShareHelper.shareWithProperties copies it into a ShareParamsBuilder.
 */
public class PropertyBean {
	public String address;
	public String title;
	public String titleUrl;
	public String content;
	public String imagePath;
	public String pictureUrl;
	public String clickUrl;
	public String filePath;
	public String comment;
	public String site;
	public String siteUrl;
	public String venueName;
	public String venueDescription;
	public boolean slient;
	public String platform;
	public PlatformActionListener callbackResult;
	public ShareCallback callback;
}
