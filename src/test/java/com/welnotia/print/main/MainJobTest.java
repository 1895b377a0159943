/*
 * Tests the home screen: its map of print points with the marker panel, the buttons that open
 * other screens, a file shared into the app, the notice popup and the side menu. showMap draws the
 * window once and moves the camera so that store markers load. tapStore turns a store's marker
 * into a real touch on the map, and settle advances time while drawing so drawer animations
 * finish. next() consumes the started intent it reads, so each click is checked before the next
 * one. After loginAs runs mid-test, the same buttons lead further instead of to the login screen.
 */
package com.welnotia.print.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.login.BeanLogin;
import com.welnotia.print.login.LoginActivity;
import com.welnotia.print.library.LibraryMainActivity;
import com.welnotia.print.map.MapRouteActivity;
import com.welnotia.print.process.ChoosePrintFileActivity;
import com.welnotia.print.process.MyFileActivity;
import com.welnotia.print.process.PickUpListActivity;
import com.welnotia.print.process.PrintAddrDetailActivity;
import com.welnotia.print.setting.MyMessageActivity;
import com.welnotia.print.setting.NormalSettingActivity;
import com.welnotia.print.web.WebViewActivity;
import com.welnotia.print.widget.NormalDialog;
import com.welnotia.print.widget.RoundedImageView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class MainJobTest extends JobTestBase {

	/** Draws the screen once, which makes the map report onMapLoaded, and waits for the store markers. */
	public static void showMap(MainActivity home) {
		Bitmap screen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		// Drawing the decor view into an offscreen 320x480 bitmap gives the window its first frame
		// without a real display.
		home.getWindow().getDecorView().draw(new Canvas(screen));
		AMap map = ((MapView) home.findViewById(R.id.main_map)).getMap();
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.2741, 120.1551), 12));
		// The wait ends once more than two markers are on screen, enough for the store names the
		// tests tap.
		await(() -> map.getMapScreenMarkers().size() > 2);
	}

	/** Lets the screen animate for a second (the drawer slides as it is drawn). */
	static void settle(MainActivity home) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		// Twenty steps of 50 ms make one second of main-looper time, with a draw after each step
		// so the drawer keeps sliding.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			home.getWindow().getDecorView().draw(canvas);
		}
	}

	/** Taps the marker of the named store on the map. */
	static void tapStore(MainActivity home, String name) {
		MapView mapView = home.findViewById(R.id.main_map);
		for (Marker marker : mapView.getMap().getMapScreenMarkers()) {
			// Markers whose object is not a MarkerInfoBean are skipped; only store markers carry a
			// name.
			if (marker.getObject() instanceof MarkerInfoBean && ((MarkerInfoBean) marker.getObject()).name.equals(name)) {
				// The marker's map position is projected to screen pixels, and the touch lands 5
				// pixels above that point.
				Point p = mapView.getMap().getProjection().toScreenLocation(marker.getPosition());
				long t = SystemClock.uptimeMillis();
				// A down and an up at the same point, 50 ms apart, make a tap rather than a drag
				// or a long press.
				mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
				mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
				// the map takes a single tap once the double-tap time is over
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
				return;
			}
		}
		// Reaching here means no marker on screen carries that store name.
		fail("no marker for " + name);
	}

	/**
	 * Returns the class name of the next started activity, or null if nothing was started, and
	 * consumes that start.
	 */
	private static String next(Activity from) {
		Intent started = shadowOf(from).getNextStartedActivity();
		return started == null ? null : started.getComponent().getClassName();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void homeMapPanelButtonsAndSharedFile() {
		Uri shared = Uri.parse("content://com.example.files/doc/report.pdf");
		// The shared file travels only in the ClipData of an ACTION_SEND intent.
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setClipData(ClipData.newRawUri("file", shared));
		MainActivity home = Robolectric.buildActivity(MainActivity.class, send).setup().get();
		// logged out, the shared file waits for a login
		ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The login is started for a result with CODE_TO_LOGIN so that the screen can pick up the
		// waiting file when the login returns.
		assertEquals(MainActivity.CODE_TO_LOGIN, login.requestCode);

		showMap(home);
		tapStore(home, "Library Print Point");
		View panel = home.findViewById(R.id.main_marker_info);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("Library Print Point", text(panel, R.id.marker_name));
		assertEquals(home.getString(R.string.machine_normal), text(panel, R.id.marker_status));
		panel.findViewById(R.id.marker_info).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(PrintAddrDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The details screen gets the store's print_id, which is 1 for this store.
		assertEquals(1, detail.getIntExtra("print_id", 0));
		panel.findViewById(R.id.marker_goto).performClick();
		Intent route = shadowOf(home).getNextStartedActivity();
		assertEquals(MapRouteActivity.class.getName(), route.getComponent().getClassName());
		// The route screen gets the store's latitude as a double extra.
		assertEquals(30.276, route.getDoubleExtra("lat", 0), 1e-9);
		home.findViewById(R.id.main_library).performClick();
		assertEquals(LibraryMainActivity.class.getName(), next(home));
		home.findViewById(R.id.main_scan).performClick();
		// Scan starts an activity with key_type 1.
		assertEquals(1, shadowOf(home).getNextStartedActivity().getIntExtra("key_type", 0));
		panel.findViewById(R.id.marker_print).performClick();
		// While logged out, print at a store leads to the login screen.
		assertEquals(LoginActivity.class.getName(), next(home));

		// after the login the shared file opens in my files, and printing at the store is allowed
		loginAs("13800000001", "123456");
		// The login's OK comes back with the original intent, and the screen then hands the
		// waiting file on to MyFileActivity.
		shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null);
		Intent file = shadowOf(home).getNextStartedActivity();
		assertEquals(MyFileActivity.class.getName(), file.getComponent().getClassName());
		// (the screen clears the intent's data once it is handed on, so the clip shows the file here)
		assertEquals(shared, file.getClipData().getItemAt(0).getUri());
		panel.findViewById(R.id.marker_print).performClick();
		Intent print = shadowOf(home).getNextStartedActivity();
		assertEquals(ChoosePrintFileActivity.class.getName(), print.getComponent().getClassName());
		assertEquals("Library Print Point", print.getStringExtra("print_name"));
		home.findViewById(R.id.main_print).performClick();
		assertEquals(ChoosePrintFileActivity.class.getName(), next(home));
		home.findViewById(R.id.main_data).performClick();
		assertEquals(MyFileActivity.class.getName(), next(home));
		TextView tip = home.findViewById(R.id.main_pkg_tip);
		// Two taps one second of looper time apart. Afterwards the tip is showing, names the
		// logged-in account's item number between spaces, and opens the pick-up list when tapped.
		home.findViewById(R.id.main_get_pkg).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		home.findViewById(R.id.main_get_pkg).performClick();
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertTrue(tip.getText().toString().contains(" " + AppConfig.currentLogin.itemNumber + " "));
		tip.performClick();
		assertEquals(PickUpListActivity.class.getName(), next(home));

		// back asks before leaving
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The exit prompt is a NormalDialog titled with exit_title, and its positive button
		// finishes the screen.
		NormalDialog exit = (NormalDialog) ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.exit_title), text(exit.getWindow().getDecorView(), R.id.normal_dialog_title));
		exit.findViewById(R.id.normal_dialog_positive).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void markerPanelPrintGate() {
		// Logging in first means that only the store's own state can block printing.
		loginAs("13800000001", "123456");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		showMap(home);
		View panel = home.findViewById(R.id.main_marker_info);
		// a stopped printer: print disabled and refused
		tapStore(home, "Market Street Printer");
		assertEquals(home.getString(R.string.machine_stop_3), text(panel, R.id.marker_status));
		assertFalse(panel.findViewById(R.id.marker_print).isEnabled());
		// performClick runs the click listener even on a disabled view, so the print_point_error
		// toast comes from the screen's own gate and nothing is started.
		panel.findViewById(R.id.marker_print).performClick();
		assertNull(next(home));
		assertEquals(home.getString(R.string.print_point_error), toast());
		// a print center has no print button; a company printer has no status, print or details
		tapStore(home, "Campus Center");
		assertEquals(View.GONE, panel.findViewById(R.id.marker_print).getVisibility());
		tapStore(home, "Tech Park Office");
		assertEquals(View.GONE, panel.findViewById(R.id.marker_bottom_layout).getVisibility());
		assertEquals(View.GONE, panel.findViewById(R.id.marker_status).getVisibility());
		// The details screen is not opened for a company printer.
		panel.findViewById(R.id.marker_info).performClick();
		assertNull(next(home));
		// a tap on the map closes the panel
		home.onMapClick(new LatLng(30.2, 120.1));
		// The panel ends INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, panel.getVisibility());
	}

	@Test
	public void sideMenuAndNoticePopup() throws Exception {
		// The controller is kept so the same activity can later be paused, stopped and restarted.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = screen.get();
		showMap(home);
		// the notice pops up by itself (the server's popup flag), its picture opens its target
		await(() -> ShadowDialog.getLatestDialog() instanceof BannerDialog);
		BannerDialog notice = (BannerDialog) ShadowDialog.getLatestDialog();
		ViewPager pager = notice.findViewById(R.id.library_banner);
		// The banner pages appear only after the notice data arrives, so the test waits for the
		// first child.
		await(() -> pager.getChildCount() > 0);
		RoundedImageView picture = (RoundedImageView) pager.getChildAt(0);
		// mCornerRadius is private, so it is read by reflection and compared with the px10
		// dimension in pixels.
		Field radius = RoundedImageView.class.getDeclaredField("mCornerRadius");
		radius.setAccessible(true);
		assertEquals(home.getResources().getDimensionPixelOffset(R.dimen.px10), radius.getFloat(picture), 0);
		picture.performClick();
		// The picture starts its target through the application context, so the application's
		// shadow records it, not the activity's.
		Intent target = shadowOf(home.getApplication()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), target.getComponent().getClassName());
		assertEquals(1, target.getIntExtra(WebViewActivity.TYPE_KEY, 0));
		notice.findViewById(R.id.close).performClick();
		assertFalse(notice.isShowing());

		// the menu: logged out it asks for a login
		View menu = home.findViewById(R.id.main_menu_fragment);
		// While logged out, the account line shows click_to_login and the message center leads to
		// the login screen.
		assertEquals(home.getString(R.string.click_to_login), text(menu, R.id.user_account));
		menu.findViewById(R.id.message_center).performClick();
		assertEquals(LoginActivity.class.getName(), next(home));
		// back from the login screen
		screen.pause().stop();
		loginAs("13800000001", "123456");
		// The restart after loginAs makes the menu show the new login's details.
		screen.restart().start().resume();
		home.findViewById(R.id.main_person_entrance).performClick();
		settle(home);
		assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
		BeanLogin user = AppConfig.currentLogin;
		assertEquals(user.nickname, text(menu, R.id.user_account));
		assertEquals(user.teamName, text(menu, R.id.team_name));
		// The shown balance is the team balance plus the personal one, passed through
		// formatTwoDecimals and prefixed with ¥.
		assertEquals("¥" + BaseUtils.formatTwoDecimals(user.teamBalanceF + user.balanceF), text(menu, R.id.user_money));
		assertEquals(String.valueOf(user.point), text(menu, R.id.user_integration));
		menu.findViewById(R.id.message_center).performClick();
		assertEquals(MyMessageActivity.class.getName(), next(home));
		menu.findViewById(R.id.gold_content).performClick();
		assertEquals(1, shadowOf(home).getNextStartedActivity().getIntExtra(WebViewActivity.TYPE_KEY, 0));
		menu.findViewById(R.id.setting_right).performClick();
		assertEquals(NormalSettingActivity.class.getName(), next(home));
		menu.findViewById(R.id.center_phone).performClick();
		// The service number opens the dialer through the application context.
		assertEquals(Intent.ACTION_DIAL, shadowOf(home.getApplication()).getNextStartedActivity().getAction());
		// back closes the menu first
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle(home);
		assertFalse(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));

		// the notices button asks the server again
		home.findViewById(R.id.main_active).performClick();
		// The wait needs a showing dialog other than the first notice, so the BannerDialog checked
		// next comes from this new request.
		await(() -> ShadowDialog.getLatestDialog() != notice && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof BannerDialog);
	}
}
