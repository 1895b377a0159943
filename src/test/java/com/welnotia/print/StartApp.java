/*
 * Drives the launcher path from start to end under Robolectric and prints what it sees, asserting
 * nothing. Each screen is built and fully set up by open, and between steps run turns the main
 * looper in real time so that answers from other threads can land. Unlike JobTestBase it sets up
 * its own backend and leaves print.server set when it ends; the finally block stops the server
 * even when a step throws.
 */
package com.welnotia.print;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotia.print.backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test (its name keeps it out of the default test run): the backend stand-in, then
 * the app from the manifest's launcher with SuperApplication, as on a fresh install: consent, the
 * guide pages, then the main screen, whose texts are printed and whose picture goes to
 * target/start.png. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("Backend stand-in on 127.0.0.1:" + BackendServer.start(0));
		System.setProperty("print.server", BackendServer.baseUrl());
		try {
			Application app = RuntimeEnvironment.getApplication();
			System.out.println("Application: " + app.getClass().getName());
			// Granted before launch, so the app's permission checks pass at once.
			shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
			// The same intent a home screen would send, so the manifest decides which activity
			// comes first.
			Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity screen = open(launcher);

			// The latest dialog shown during setup is taken as the consent dialog; its title and
			// both button labels are printed before the positive one is clicked.
			Dialog consent = ShadowDialog.getLatestDialog();
			System.out.println("== Consent dialog: " + ((TextView) consent.findViewById(R.id.normal_dialog_title)).getText()
					+ " [" + ((TextView) consent.findViewById(R.id.normal_dialog_negative)).getText() + "] ["
					+ ((TextView) consent.findViewById(R.id.normal_dialog_positive)).getText() + "]");
			consent.findViewById(R.id.normal_dialog_positive).performClick();

			// the device's location fix
			Location fix = new Location(LocationManager.NETWORK_PROVIDER);
			fix.setLatitude(39.91);
			fix.setLongitude(116.40);
			fix.setTime(System.currentTimeMillis());
			// Delivered through the shadow LocationManager to whatever listeners are registered by
			// then.
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

			// the guide pages: page on to the last one and tap it
			ViewPager guide = screen.findViewById(R.id.pager_guid);
			// Jumps without animation so the last page is current at once; run(200) then lets the
			// pager and any posted work settle.
			guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
			run(200);
			// Every attached page view is clicked, since the child order of a ViewPager needn't
			// match the page order.
			for (int i = 0; i < guide.getChildCount(); i++) {
				guide.getChildAt(i).performClick();
			}
			Intent next = null;
			// Polls for up to 10 s of real time for the activity the click started; if none comes,
			// next stays null and open then fails on it.
			for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; run(50)) {
				next = shadowOf(screen).getNextStartedActivity();
			}
			screen = open(next);
			// Three seconds of looper turning lets answers from other threads land before the
			// texts and the picture are taken.
			run(3000);
			System.out.println("== " + screen.getClass().getSimpleName() + " shows:");
			texts(screen.getWindow().getDecorView());
			picture(screen.getWindow().getDecorView(), new File("target/start.png"));
		} finally {
			BackendServer.stop();
		}
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		// Only the component's class name is used; Robolectric then builds the activity with the
		// intent and takes it through create, start, resume and visible.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("Opens " + type.getName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper for a while, letting background HTTP answers come back. */
	private static void run(long millis) throws InterruptedException {
		// idle runs only the tasks due now, without moving the clock as JobTestBase.await does;
		// the 20 ms sleeps let real threads deliver in the meantime.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void texts(View v) {
		// Views not shown are skipped, and since isShown checks the ancestors too, a hidden group
		// hides all of its children.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Multi-line text is indented on every line, so it stays under its two-space prefix.
			System.out.println("  " + ((TextView) v).getText().toString().trim().replace("\n", "\n  "));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private static void picture(View root, File file) throws Exception {
		// The decor view's laid-out size; with the xhdpi qualifier a 360x640 dp screen is 720x1280
		// px, and NATIVE graphics mode makes draw paint real pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path, resolved against the working directory; mkdirs creates the folder when
		// it is missing.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// The quality of 100 has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + file.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
	}
}
