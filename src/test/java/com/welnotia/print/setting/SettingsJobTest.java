/*
 * Tests the general settings screen logged out and logged in, and the points screen with its
 * history. The shared h5Url helper, also used by InviteJobTest, builds the web screen from a
 * started intent and returns the first URL its WebView loads. The tests check where each settings
 * entry leads, the update download, the rate toast when no market app is installed, and that
 * logout clears the session, records the event and marks the cached login as logged out. The
 * points test requires the history rows to add up to the shown total.
 */
package com.welnotia.print.setting;

import static com.welnotia.print.setting.ProfileJobTest.clickDialogButton;
import static com.welnotia.print.setting.ProfileJobTest.login;
import static com.welnotia.print.setting.ProfileJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.tendcloud.tenddata.TCAgent;
import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.backend.BackendServer;
import com.welnotia.print.db.LoginCacheDao;
import com.welnotia.print.ecshop.integral.ActivityIntegralECshopMain;
import com.welnotia.print.login.LoginActivity;
import com.welnotia.print.push.DownloadFileService;
import com.welnotia.print.web.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class SettingsJobTest extends JobTestBase {

	/** Opens the H5 page a started intent asks for and returns the URL it loads. */
	static String h5Url(Intent intent) {
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		ShadowWebView shadow = shadowOf((android.webkit.WebView) web.findViewById(R.id.web));
		// The URL is loaded after setup, so the test waits until the shadow has recorded one.
		await(() -> shadow.getLastLoadedUrl() != null);
		return shadow.getLastLoadedUrl();
	}

	@Test
	public void settingsUpdateHelpAboutRateLogout() {
		NormalSettingActivity out = Robolectric.buildActivity(NormalSettingActivity.class).setup().get();
		// Logged out, the logout entry is hidden and the password entry leads to the login screen.
		assertEquals(View.GONE, out.findViewById(R.id.logout_text).getVisibility());
		out.findViewById(R.id.motify_pwd_text).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		// The update flag is set in the backend data before the screen is created, so the check
		// made on creation already sees an update.
		JsonObject update = BackendServer.data().getAsJsonObject("update");
		update.addProperty("hasUpdate", true);
		login("13800000001", "123456");
		NormalSettingActivity a = Robolectric.buildActivity(NormalSettingActivity.class).setup().get();
		await(() -> text(a, R.id.update_text).equals(a.getString(R.string.update)));
		a.findViewById(R.id.motify_pwd_text).performClick();
		assertEquals(MotifyPwdActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.help_conter_text).performClick();
		assertTrue(h5Url(shadowOf(a).getNextStartedActivity()).contains("/h5/5?"));
		a.findViewById(R.id.about_text).performClick();
		assertTrue(h5Url(shadowOf(a).getNextStartedActivity()).contains("/h5/6?"));

		a.findViewById(R.id.update_text_content).performClick();
		clickDialogButton(R.id.normal_dialog_positive);
		// Confirming the update starts DownloadFileService, which is read from started services
		// rather than activities, with a URL ending in .apk.
		Intent download = shadowOf(a).getNextStartedService();
		assertEquals(DownloadFileService.class.getName(), download.getComponent().getClassName());
		assertTrue(download.getStringExtra("download_url").endsWith(".apk"));

		a.findViewById(R.id.rate_text).performClick();
		// No market app is installed in the test environment, so rating only shows a toast.
		assertEquals(a.getString(R.string.no_market), toast());

		a.findViewById(R.id.logout_text).performClick();
		await(a::isFinishing);
		assertEquals(null, AppConfig.currentLogin);
		assertTrue(TCAgent.EVENTS.contains("user_logout"));
		assertTrue(LoginCacheDao.queryLoginInfo(null, null).isLogout);
	}

	@Test
	public void pointsAndTheirHistory() {
		login("13800000001", "123456");
		MyAccumulatePointsActivity a = Robolectric.buildActivity(MyAccumulatePointsActivity.class).setup().get();
		// The total is read without waiting, so it must be on screen as soon as setup ends.
		assertEquals("200", text(a, R.id.point_total));
		a.findViewById(R.id.exchange_gift).performClick();
		assertEquals(ActivityIntegralECshopMain.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.right_view).performClick();
		assertTrue(h5Url(shadowOf(a).getNextStartedActivity()).contains("/h5/10?"));

		a.findViewById(R.id.accmulate_points_detail_item).performClick();
		AccumulatePointsDetailActivity d = Robolectric.buildActivity(AccumulatePointsDetailActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		ListView list = d.mListView.getRefreshableView();
		// The history fills asynchronously; more than two rows are awaited before summing.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		int sum = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String n = text(row, R.id.point_item_number);
			// Gains carry a leading '+' that parseInt would reject, so it is stripped; for example
			// "+50" gives 50, and a '-' stays so spending is subtracted. The rows must total the
			// 200 shown.
			sum += Integer.parseInt(n.replace("+", ""));
		}
		assertEquals(200, sum);
	}
}
