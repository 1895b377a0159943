/*
 * Drives the launcher screen through its start-up paths under Robolectric: a first launch with
 * consent and guide pages, a later launch with splash and auto-login, a rejected consent, a forced
 * update, and a launch with no location available. Each test sets the install state through
 * installed(), which writes the two launch flags into shared preferences. It then starts
 * GuidActivity through launch(), feeds a location through fix() when the flow waits for one, and
 * reads the next started activity with next(). The preferences outlive each test's application, so
 * the @Before reset keeps one test's flags from leaking into the next.
 */
package com.welnotia.print.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.backend.BackendServer;
import com.welnotia.print.main.MainActivity;
import com.welnotia.print.push.DownloadFileService;
import com.welnotia.print.util.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: consent, guide pages, update check, splash ad, auto-login, then the main screen. */
public class LaunchJobTest extends JobTestBase {

	/** Starts the launcher with location and phone state granted; the consent dialog, if due, is the latest dialog. */
	static GuidActivity launch() {
		// Granting the permissions before the activity is built means its create and resume steps
		// already find both held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE);
		// setup() runs create, start, resume and visible, so a dialog shown during start-up is
		// already up when this returns.
		return Robolectric.buildActivity(GuidActivity.class).setup().get();
	}

	/** The device reports a fix, which moves the launch on to the update check. */
	static void fix(Activity a) {
		Location loc = new Location(LocationManager.NETWORK_PROVIDER);
		loc.setLatitude(39.91);
		loc.setLongitude(116.40);
		loc.setTime(System.currentTimeMillis());
		// simulateLocation only reaches listeners already registered on the LocationManager, which
		// is why this is called after launch() and never before it.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
	}

	/**
	 * Waits until the activity starts another activity and returns that intent. The one-element
	 * array lets the lambda store its result, since a lambda can only capture effectively final
	 * locals. getNextStartedActivity consumes the intent, so two calls return two different
	 * starts.
	 */
	static Intent next(Activity a) {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Clicks the positive button of whichever dialog was shown last, so it must run while the
	 * consent dialog is still the latest one.
	 */
	static void agree() {
		ShadowDialog.getLatestDialog().findViewById(R.id.normal_dialog_positive).performClick();
	}

	@Test
	public void firstLaunchGoesThroughConsentAndGuideAndLaterLaunchesThroughAdAndAutoLogin() {
		// freshInstall set the agreement flag true, so this launch shows the consent dialog first.
		GuidActivity guid = launch();
		Dialog consent = ShadowDialog.getLatestDialog();
		assertEquals("用户协议与隐私政策", ((TextView) consent.findViewById(R.id.normal_dialog_title)).getText().toString());
		agree();
		assertFalse(consent.isShowing());
		ViewPager pager = guid.findViewById(R.id.pager_guid);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(3, pager.getAdapter().getCount());
		// Jumping to the last of the three pages without smooth scrolling, then idling the main
		// looper, lets the pager lay out that page so its views exist to be clicked.
		pager.setCurrentItem(2, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Every attached page view is clicked, so whichever one starts the main screen is reached.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
		}
		// no cached login: the main screen at once, logged out
		assertEquals(MainActivity.class.getName(), next(guid).getComponent().getClassName());
		assertTrue(guid.isFinishing());
		assertNull(AppConfig.currentLogin);

		// the next launch: no consent, no guide; update check, splash ad with its skip label, auto-login
		LoginService.saveLoginInfo(guid, "13800000001", "", "123456");
		// Nothing resets the preferences between the two launches, so the flags left by the first
		// launch decide that this one skips consent and guide.
		GuidActivity second = launch();
		assertEquals(View.GONE, second.findViewById(R.id.pager_guid).getVisibility());
		fix(second);
		TextView skip = second.findViewById(R.id.splash_image_pass);
		await(() -> skip.getVisibility() == View.VISIBLE);
		assertTrue(skip.getText().toString().startsWith("跳过 "));
		skip.performClick();
		assertEquals(MainActivity.class.getName(), next(second).getComponent().getClassName());
		// The cached phone is now the current login, so auto-login succeeded with the saved
		// password.
		assertEquals("13800000001", AppConfig.currentLogin.phone);
	}

	/** A fresh install: the launch flags live in process-wide preferences, which outlast one test's app. */
	@Before
	public void freshInstall() {
		installed(false);
	}

	/**
	 * installed(true) writes both flags false, the state after a finished first launch.
	 * installed(false) writes them true, which the launcher reads as a first run.
	 */
	static void installed(boolean launchedBefore) {
		PrefsUtils.getInstance().putBoolean(AppConfig.agreementKey, !launchedBefore);
		PrefsUtils.getInstance().putBoolean(AppConfig.deviceId, !launchedBefore);
	}

	@Test
	public void rejectingConsentExitsAndAForcedUpdateOffersOnlyUpdateNow() {
		GuidActivity guid = launch();
		// The negative button rejects the agreement.
		ShadowDialog.getLatestDialog().findViewById(R.id.normal_dialog_negative).performClick();
		assertTrue(guid.isFinishing());
		// Nothing is started after a rejection; the launcher only finishes.
		assertNull(shadowOf(guid).getNextStartedActivity());
		// The agreement flag is still true, so a later launch would ask for consent again.
		assertTrue(PrefsUtils.getInstance().getBoolean(AppConfig.agreementKey, true));
		// the exit closed the database; the process lives on and the login screen still reads its cache
		Robolectric.buildActivity(LoginActivity.class).setup();

		// Marked as launched before, the launcher skips consent and guide and goes to the update
		// check once a location arrives.
		installed(true);
		// The backend's update answer is edited in place, so the launcher's update request now
		// reports a forced update.
		JsonObject update = BackendServer.data().getAsJsonObject("update");
		update.addProperty("hasUpdate", true);
		update.addProperty("isForce", true);
		GuidActivity forced = launch();
		fix(forced);
		// The update check answers asynchronously after the location, so the test waits for a
		// showing dialog.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A forced update hides the negative button, leaving no way to dismiss the dialog.
		assertEquals(View.GONE, dialog.findViewById(R.id.normal_dialog_negative).getVisibility());
		assertEquals("立即更新", ((TextView) dialog.findViewById(R.id.normal_dialog_positive)).getText().toString());
		dialog.findViewById(R.id.normal_dialog_positive).performClick();
		// Confirming starts DownloadFileService with the package url and finishes the launcher
		// without opening another screen.
		Intent service = shadowOf(forced).getNextStartedService();
		assertEquals(DownloadFileService.class.getName(), service.getComponent().getClassName());
		assertTrue(service.getStringExtra("download_url").endsWith("/download/print-2.1.0.apk"));
		assertTrue(forced.isFinishing());
		assertNull(shadowOf(forced).getNextStartedActivity());
	}

	@Test
	public void aStaleOrLoggedOutCachedLoginOpensMainLoggedOutWithLocationOff() {
		installed(true);
		Context app = RuntimeEnvironment.getApplication();
		// The cached password is stale, so auto-login fails and the launch goes on logged out.
		LoginService.saveLoginInfo(app, "13800000002", "", "111111");
		// no provider can locate: the launch goes on from the failed fix
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		GuidActivity guid = launch();
		TextView skip = guid.findViewById(R.id.splash_image_pass);
		// There is no fix() call here: the failure to locate must move the launch on to the splash
		// by itself.
		await(() -> skip.getVisibility() == View.VISIBLE);
		skip.performClick();
		assertEquals(MainActivity.class.getName(), next(guid).getComponent().getClassName());
		assertNull(AppConfig.currentLogin);
		// Once logged out, autoLogin returns false, so the cached login no longer logs anyone in.
		LoginService.logout();
		assertFalse(LoginService.autoLogin(app, null));
	}
}
