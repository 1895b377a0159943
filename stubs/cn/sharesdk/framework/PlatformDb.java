// Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework): the signed-in user of one platform, kept in
// the app's preferences. Empty strings until the platform is authorised.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class PlatformDb {
	private final String platform;

	PlatformDb(String platform) {
		this.platform = platform;
	}

	private static SharedPreferences prefs() {
		return ShareSDK.context().getSharedPreferences("sharesdk_stand_in", Context.MODE_PRIVATE);
	}

	public String getUserId() {
		return prefs().getString(platform + ".id", "");
	}

	public String getUserName() {
		return prefs().getString(platform + ".name", "");
	}

	/** No avatar: there is nothing to fetch without network. */
	public String getUserIcon() {
		return prefs().getString(platform + ".icon", "");
	}

	/** Signs the user in: one stable id per install and platform. */
	void signIn() {
		SharedPreferences prefs = prefs();
		String install = prefs.getString("install", null);
		if (install == null) {
			install = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
		}
		prefs.edit().putString("install", install)
				.putString(platform + ".id", platform.toLowerCase(Locale.US) + "_" + install)
				.putString(platform + ".name", platform + " user " + install.substring(0, 4))
				.putString(platform + ".icon", "").commit();
	}

	void clear() {
		prefs().edit().remove(platform + ".id").remove(platform + ".name").remove(platform + ".icon").commit();
	}

	HashMap<String, Object> toMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", getUserId());
		map.put("nickname", getUserName());
		map.put("icon", getUserIcon());
		return map;
	}
}
