/*
 * Each setter writes straight into one ShareParams object, which is later shared as is; the
 * platform name and the two callbacks are kept apart. show shares at once when a platform is set,
 * or else opens a list dialog whose row index picks a name from PLATFORMS. share looks up the
 * platform, lets the ShareCallback adjust the params, sets the result listener and sends.
 */
package com.welnotia.print.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.welnotia.print.R;

/**
 * Collects the share params, then shares them to the set platform, or to the one the user picks.
 */
public class ShareParamsBuilder {
	/**
	 * This order must match the share_platforms string array, because the tapped row's index picks
	 * the name here.
	 */
	private static final String[] PLATFORMS = { Wechat.NAME, WechatMoments.NAME, QQ.NAME };

	private final Platform.ShareParams params = new Platform.ShareParams();
	private String platform;
	private PlatformActionListener callbackResult;
	private ShareCallback shareCallback;

	public void setAddress(String address) { params.setAddress(address); }
	public void setTitle(String title) { params.setTitle(title); }
	public void setTitleUrl(String titleUrl) { params.setTitleUrl(titleUrl); }
	public void setText(String text) { params.setText(text); }
	public void setImagePath(String imagePath) { params.setImagePath(imagePath); }
	public void setImageUrl(String imageUrl) { params.setImageUrl(imageUrl); }
	public void setUrl(String url) { params.setUrl(url); }
	public void setFilePath(String filePath) { params.setFilePath(filePath); }
	public void setComment(String comment) { params.setComment(comment); }
	public void setSite(String site) { params.setSite(site); }
	public void setSiteUrl(String siteUrl) { params.setSiteUrl(siteUrl); }
	public void setVenueName(String venueName) { params.setVenueName(venueName); }
	public void setVenueDescription(String venueDescription) { params.setVenueDescription(venueDescription); }
	/** There is no edit page to skip, so a silent share is shared as any other. */
	public void setSilent(boolean silent) { }
	public void setPlatform(String platform) { this.platform = platform; }
	public void setCallbackResult(PlatformActionListener callbackResult) { this.callbackResult = callbackResult; }
	public void setShareCallback(ShareCallback shareCallback) { this.shareCallback = shareCallback; }

	public void show(Context context) {
		// With a platform set, no dialog opens and the context is not used.
		if (platform != null) {
			share(platform);
			return;
		}
		new AlertDialog.Builder(context).setTitle(R.string.share_to)
				.setItems(R.array.share_platforms, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(PLATFORMS[which]);
					}
				}).show();
	}

	private void share(String name) {
		Platform target = ShareSDK.getPlatform(name);
		// Runs before sending, so changes to params go out; every share from this builder uses the
		// same params object.
		if (shareCallback != null) {
			shareCallback.onShare(target, params);
		}
		target.setPlatformActionListener(callbackResult);
		target.share(params);
	}
}
