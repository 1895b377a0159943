/*
 * Fetches shareable content from the server by type and id, copies it into a PropertyBean and
 * hands it to ShareParamsBuilder, whose show call starts the share. On a BaseActivity context a
 * progress indicator is shown before the request and closed in both response paths. When a
 * completed share belongs to a task, addSharePoints reports the platform to the server and
 * showPointsPopup displays the returned amount for one second. ensureAuthorized and
 * removeShareAccounts handle platform authorization apart from this sharing path.
 */
package com.welnotia.print.share;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.util.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ShareHelper {

	public static int SHARE_TYPE_1 = 1;

	public static int SHARE_TYPE_2 = 2;

	public static int SHARE_TYPE_3 = 3;

	public static int SHARE_TYPE_4 = 4;

	public static int SHARE_TYPE_5 = 5;

	public static int SHARE_TYPE_6 = 6;

	public static int SHARE_TYPE_7 = 7;

	public static int SHARE_TYPE_8 = 8;

	public static int SHARE_TYPE_9 = 9;

	/**
	 * Removes the accounts ShareSDK holds for WeChat and QQ, with true passed to removeAccount on
	 * both.
	 */
	public static void removeShareAccounts() {
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		wechat.removeAccount(true);
		qq.removeAccount(true);
	}

	/**
	 * The progress shown here is owned by the request: both the success and failure handlers close
	 * it before doing anything else, so neither path leaves it on screen.
	 */
	public static void shareContentById(final Context context, int type, int id) {
		if (context instanceof BaseActivity) {
			((BaseActivity) context).showProgress(true, true);
		}

		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("id", id);

		HttpClient.getInstance().request(context, "http://api.example/app/shareContent", params, new JsonResponseHandler() {

			private void handleFailure(int statusCode, Throwable error, JSONObject response) {
				if (context instanceof BaseActivity) {
					((BaseActivity) context).closeProgress();
				}
				ToastUtils.showToast(context, BaseUtils.getErrorMessage(response));
			}

			private void handleSuccess(int statusCode, JSONObject response) {
				if (context instanceof BaseActivity) {
					((BaseActivity) context).closeProgress();
				}
				// A null bean means the response did not parse into ShareBean, so the error
				// message from that same response is toasted and nothing is shared.
				final ShareBean bean = BaseUtils.parseData(response, ShareBean.class);
				if (bean != null) {
					PropertyBean propertyBean = new PropertyBean();
					propertyBean.clickUrl = bean.clickUrl;
					// clickUrl is reused as the title link and the site link, so all three links
					// lead to the same page.
					propertyBean.titleUrl = bean.clickUrl;
					propertyBean.title = bean.title;
					propertyBean.pictureUrl = bean.img;
					propertyBean.content = bean.content;
					propertyBean.siteUrl = bean.clickUrl;
					propertyBean.site = context.getString(R.string.app_name);
					// These callbacks report the share outcome; only onComplete can award points,
					// and only when the server marked the content as a task.
					propertyBean.callbackResult = new PlatformActionListener() {

						@Override
						public void onError(Platform platform, int action, Throwable error) {
							// An error while no client app is installed is reported as a missing
							// platform rather than as a generic share failure.
							if (!platform.isClientValid()) {
								ToastUtils.showResToast(context.getApplicationContext(), R.string.no_platform_share);
							} else {
								ToastUtils.showResToast(context.getApplicationContext(), R.string.ssdk_recomm_share_failed);
							}
						}

						@Override
						public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
							ToastUtils.showResToast(context.getApplicationContext(), R.string.ssdk_recomm_share_completed);
							if (bean.isTask) {
								addSharePoints(context, platform);
							}
						}

						@Override
						public void onCancel(Platform platform, int action) {
							ToastUtils.showResToast(context.getApplicationContext(), R.string.ssdk_recomm_share_cancel);
						}

					};
					shareWithProperties(context, propertyBean);
				} else {
					ToastUtils.showToast(context, BaseUtils.getErrorMessage(response));
				}
			}

			@Override
			public void onSuccess(int statusCode, Object result) {
				handleSuccess(statusCode, (JSONObject) result);
			}

			@Override
			public void onFailed(int statusCode, Throwable e, Object result) {
				handleFailure(statusCode, e, (JSONObject) result);
			}

		});
	}

	public static void addSharePoints(final Context context, Platform platform) {
		String name = platform.getName();
		// QQ shares are reported as type 1, WeChat and everything else as type 0
		int type = 0;
		// Example: a WechatMoments share sends type 0, a QQ share sends type 1, and a name
		// matching none of them keeps the initial 0.
		if (name.equals(Wechat.NAME) || name.equals(WechatMoments.NAME)) {
			type = 0;
		} else if (name.equals(QQ.NAME)) {
			type = 1;
		}
		RequestParams params = new RequestParams();
		params.put("type", type);

		HttpClient.getInstance().request(context, "http://api.example/app/addPoint", params, new JsonResponseHandler() {
			// Failures are dropped without a message; the share itself already succeeded and was
			// toasted by the caller's onComplete.
			private void handleFailure(int statusCode, Throwable error, JSONObject response) {
			}

			private void handleSuccess(int statusCode, JSONObject response) {
				// optInt yields 0 for a missing key, so an absent point shows 0 and an absent
				// taskType keeps the default image.
				JSONObject data = response.optJSONObject("data");
				int point = data.optInt("point");
				int taskType = data.optInt("taskType");
				showPointsPopup(context, point, taskType);

			}

			@Override
			public void onSuccess(int statusCode, Object result) {
				handleSuccess(statusCode, (JSONObject) result);
			}

			@Override
			public void onFailed(int statusCode, Throwable e, Object result) {
				handleFailure(statusCode, e, (JSONObject) result);
			}
		});
	}

	/**
	 * Copies only non-empty text fields into the builder, so null and empty strings leave those
	 * builder fields unset; silent is copied in every case, and platform and callbackResult only
	 * when non-null.
	 */
	public static void shareWithProperties(final Context context, PropertyBean shareProperty) {
		ShareParamsBuilder builder = new ShareParamsBuilder();
		if (!TextUtils.isEmpty(shareProperty.address))
			builder.setAddress(shareProperty.address);
		if (!TextUtils.isEmpty(shareProperty.title))
			builder.setTitle(shareProperty.title);
		if (!TextUtils.isEmpty(shareProperty.titleUrl))
			builder.setTitleUrl(shareProperty.titleUrl);
		if (!TextUtils.isEmpty(shareProperty.content))
			builder.setText(shareProperty.content);
		if (!TextUtils.isEmpty(shareProperty.imagePath))
			builder.setImagePath(shareProperty.imagePath);
		if (!TextUtils.isEmpty(shareProperty.pictureUrl))
			builder.setImageUrl(shareProperty.pictureUrl);
		if (!TextUtils.isEmpty(shareProperty.clickUrl))
			builder.setUrl(shareProperty.clickUrl);
		if (!TextUtils.isEmpty(shareProperty.filePath))
			builder.setFilePath(shareProperty.filePath);
		if (!TextUtils.isEmpty(shareProperty.comment))
			builder.setComment(shareProperty.comment);
		if (!TextUtils.isEmpty(shareProperty.site))
			builder.setSite(shareProperty.site);
		if (!TextUtils.isEmpty(shareProperty.siteUrl))
			builder.setSiteUrl(shareProperty.siteUrl);
		if (!TextUtils.isEmpty(shareProperty.venueName))
			builder.setVenueName(shareProperty.venueName);
		if (!TextUtils.isEmpty(shareProperty.venueDescription))
			builder.setVenueDescription(shareProperty.venueDescription);
		builder.setSilent(shareProperty.slient);
		if (shareProperty.platform != null)
			builder.setPlatform(shareProperty.platform);
		if (shareProperty.callbackResult != null) {
			builder.setCallbackResult(shareProperty.callbackResult);
		}

		// Without a caller-supplied callback, a default one is installed that only shows a toast
		// when the chosen platform's app is not installed.
		if (shareProperty.callback != null) {
			builder.setShareCallback(shareProperty.callback);
		} else {
			builder.setShareCallback(new ShareCallback() {
				@Override
				public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
					if (!platform.isClientValid()) {
						ToastUtils.showResToast(context.getApplicationContext(), R.string.no_platform_share);
					}
				}
			});
		}
		builder.show(context);
	}

	// Returns true only when the platform is already authorized; otherwise may start a user lookup
	public static boolean ensureAuthorized(Context context, Platform platform, PlatformActionListener listener) {
		// WeChat needs its app installed to authorize, so a missing client is reported at once and
		// no lookup starts.
		if (platform.getName().equals(Wechat.NAME) && !platform.isClientValid()) {
			ToastUtils.showResToast(context, R.string.no_wechat_login);
			return false;
		} else if (!platform.isValid()) {
			// A stored user id means a previous authorization exists; the SSO setting is chosen by
			// whether the client app is installed, then showUser(null) starts the user lookup and
			// the listener is attached to the platform.
			String userId = platform.getDb().getUserId();
			if (userId != null) {
				if (platform.isClientValid()) {
					platform.SSOSetting(false);
				} else {
					platform.SSOSetting(true);
				}
				platform.showUser(null);
				platform.setPlatformActionListener(listener);
				return false;
			}
			return false;
		}
		return true;
	}

	/**
	 * Inflates the points layout without a parent; taskType 2 swaps in the gold background, any
	 * other value keeps the layout's image.
	 */
	public static void showPointsPopup(final Context context, int point, int taskType) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_get_points, null);
		if (taskType == 2) {
			ImageView pointsImage = (ImageView) view.findViewById(R.id.get_points_img);
			pointsImage.setBackgroundResource(R.drawable.bg_get_golds);
		}

		TextView pointsText = (TextView) view.findViewById(R.id.get_points);

		// Concatenating with an empty string turns the int into text, because setText with a bare
		// int is read as a string resource id.
		pointsText.setText("" + point);
		final PopupWindow popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popup.setAnimationStyle(R.style.popwin_anim_style);
		// Only a BaseActivity supplies the anchor view, so for any other context the popup is
		// built but never shown.
		if (context instanceof BaseActivity) {
			popup.showAsDropDown(((BaseActivity) context).findViewById(R.id.middle_view));
			Handler handler = new Handler();
			// The popup closes itself after 1000 ms, skipped when the activity is already
			// finishing.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!((BaseActivity) context).isFinishing()) {
						popup.dismiss();
					}
				}
			}, 1000);
		}
	}

}
