// Stand-in for ShareSDK's Platform (cn.sharesdk.framework): no network. authorize, showUser and share
// report to the listener on the main thread: onComplete (showUser's res map holds the user, whose id,
// name and icon then stand in getDb()), or onError when the platform needs its app and that app is not
// installed (isClientValid: the app's package is on the device).
package cn.sharesdk.framework;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 2;
	public static final int ACTION_SHARE = 3;

	private final String name;
	private final String clientPackage;
	private final boolean needsClient;
	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(String name, String clientPackage, boolean needsClient) {
		this.name = name;
		this.clientPackage = clientPackage;
		this.needsClient = needsClient;
		this.db = new PlatformDb(name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	/** Authorised: a user is signed in. */
	public boolean isValid() {
		return db.getUserId().length() > 0;
	}

	public boolean isClientValid() {
		try {
			ShareSDK.context().getPackageManager().getPackageInfo(clientPackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Single sign-on through the platform's app or not: the same here. */
	public void SSOSetting(boolean disabled) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * removeCookie is ignored here, and only the stored user is cleared.
	 */
	public void removeAccount(boolean removeCookie) {
		db.clear();
	}

	public void authorize() {
		report(ACTION_AUTHORIZING, null);
	}

	/**
	 * The account argument is ignored. The result is always this stub's own user from db.toMap(),
	 * signed in first when none is, while ShareSDK looks up the account it is given.
	 */
	public void showUser(String account) {
		report(ACTION_USER_INFOR, null);
	}

	public void share(ShareParams params) {
		report(ACTION_SHARE, params.values);
	}

	private void report(final int action, final HashMap<String, Object> shared) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				PlatformActionListener l = listener;
				if (needsClient && !isClientValid()) {
					if (l != null) {
						l.onError(Platform.this, action, new IllegalStateException(name + " app is not installed"));
					}
					return;
				}
				if (action != ACTION_SHARE && !isValid()) {
					db.signIn();
				}
				if (l != null) {
					l.onComplete(Platform.this, action,
							action == ACTION_SHARE ? new HashMap<String, Object>(shared) : db.toMap());
				}
			}
		});
	}

	/** What to share; share reports it back as its res map. */
	public static class ShareParams {
		final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setTitle(String title) { values.put("title", title); }
		public void setTitleUrl(String titleUrl) { values.put("titleUrl", titleUrl); }
		public void setText(String text) { values.put("text", text); }
		public void setImagePath(String imagePath) { values.put("imagePath", imagePath); }
		public void setImageUrl(String imageUrl) { values.put("imageUrl", imageUrl); }
		public void setUrl(String url) { values.put("url", url); }
		public void setFilePath(String filePath) { values.put("filePath", filePath); }
		public void setComment(String comment) { values.put("comment", comment); }
		public void setSite(String site) { values.put("site", site); }
		public void setSiteUrl(String siteUrl) { values.put("siteUrl", siteUrl); }
		public void setAddress(String address) { values.put("address", address); }
		public void setVenueName(String venueName) { values.put("venueName", venueName); }
		public void setVenueDescription(String venueDescription) { values.put("venueDescription", venueDescription); }
	}
}
