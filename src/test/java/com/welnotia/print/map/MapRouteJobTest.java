/*
 * Robolectric tests drive the store route screen. Each test opens MapRouteActivity with the
 * store's coordinates as extras, feeds it a simulated GPS fix, taps a travel mode and reads the
 * route summary once it appears. The user's fix is always 39.909, 116.4, so only the store's
 * latitude changes the distance. Spoken lines are checked against SpeechSynthesizer.SPOKEN, a
 * static list that all tests share and that is cleared before each one.
 */
package com.welnotia.print.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.cloud.speech.SpeechSynthesizer;
import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 39 and 40: a route from the user's fix to a store, then guidance with voice. */
public class MapRouteJobTest extends JobTestBase {

	private Application app;

	@Before
	public void grantLocation() {
		app = RuntimeEnvironment.getApplication();
		// Both location permissions are granted before any activity is built, so the route screen
		// can receive the fixes the test simulates.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// SPOKEN is static. Without this clear, a line spoken in an earlier test would make the
		// speech assertions pass falsely.
		SpeechSynthesizer.SPOKEN.clear();
	}

	private void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// The fix is stamped with the current time.
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Location callbacks are delivered on the main looper, so the looper is idled here; this
		// way callers see the fix as already handled when fix returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MapRouteActivity open(double lat, double lng) {
		Intent intent = new Intent(app, MapRouteActivity.class).putExtra("lat", lat).putExtra("lng", lng).putExtra("name", "Store");
		// setup() runs the activity through create, start and resume. The store is known at this
		// point, but no fix has been delivered yet.
		return Robolectric.buildActivity(MapRouteActivity.class, intent).setup().get();
	}

	/** The route screen for a store at (lat, lng), with the user's fix at (39.909, 116.4). */
	private MapRouteActivity route(double lat, double lng) {
		MapRouteActivity route = open(lat, lng);
		// The fix comes after the screen is open. A mode tapped before this call plans nothing, as
		// the second test checks.
		fix(39.9090, 116.4000);
		return route;
	}

	/** Clicks a mode and waits until its route is shown. */
	private static String plan(Activity route, int mode) {
		TextView detail = (TextView) route.findViewById(R.id.route_detail);
		// The summary is hidden first. Without this, the await could pass on the summary of the
		// route planned earlier and return stale text.
		detail.setVisibility(View.GONE);
		route.findViewById(mode).performClick();
		await(() -> detail.getVisibility() == View.VISIBLE);
		return detail.getText().toString();
	}

	@Test
	public void walkToAStoreThenGuidanceSpeaksTheArrival() {
		// The store is 0.009 degrees north of the fix. At about 111 km per degree of latitude,
		// that gives the 1.0km in the summary.
		MapRouteActivity route = route(39.9180, 116.4000);
		// about 1 km at walking pace
		assertEquals("约13分钟 | 1.0km", plan(route, R.id.route_walk));
		// A successful plan also speaks route_success, so the summary check above must finish
		// first.
		assertTrue(SpeechSynthesizer.SPOKEN.contains(route.getString(R.string.route_success)));

		route.findViewById(R.id.route_start).performClick();
		Intent started = shadowOf(route).getNextStartedActivity();
		assertEquals(MapNaviActivity.class.getName(), started.getComponent().getClassName());
		// guidance left halfway ends: arriving later says nothing
		Robolectric.buildActivity(MapNaviActivity.class, started).setup().pause().stop().destroy();
		fix(39.9180, 116.4000);
		assertFalse(SpeechSynthesizer.SPOKEN.contains(route.getString(R.string.route_arrive)));
		// A second guidance screen is built from the same intent and left running. The same
		// arrival fix now makes it speak route_arrive.
		MapNaviActivity navi = Robolectric.buildActivity(MapNaviActivity.class, started).setup().get();
		fix(39.9180, 116.4000);
		await(() -> SpeechSynthesizer.SPOKEN.contains(navi.getString(R.string.route_arrive)));
		((ViewGroup) navi.findViewById(R.id.customnavimap)).getChildAt(0).performClick();
		// Clicking the first child of the guidance map's container finishes the screen.
		assertTrue(navi.isFinishing());
	}

	@Test
	public void routeSummaryInHoursAndGuidanceOnlyForAWalkOrDriveRoute() {
		// The store is 0.2 degrees north of the fix, about 22.2 km, and the screen is opened
		// without calling fix.
		MapRouteActivity route = open(40.1090, 116.4000);
		// a mode tapped before the first fix plans nothing
		route.findViewById(R.id.route_driver).performClick();
		fix(39.9090, 116.4000);
		// A drive mode was tapped before any fix, but route_start still toasts route_select_ways,
		// so no route was kept from that tap.
		route.findViewById(R.id.route_start).performClick();
		assertEquals(route.getString(R.string.route_select_ways), toast());
		// about 22 km: 34 minutes by car, over an hour by bus
		assertEquals("约33分钟 | 22.2km", plan(route, R.id.route_driver));
		// Both modes report the same 22.2km. Only the time differs: 33 minutes by car, 67 minutes
		// (1 hour 7 minutes) by bus.
		assertEquals("约1小时7分钟 | 22.2km", plan(route, R.id.route_bus));
		route.findViewById(R.id.route_start).performClick();
		assertEquals(route.getString(R.string.route_bus_not_soppurt), toast());
		// For a bus route, route_start only toasts route_bus_not_soppurt; no guidance screen is
		// started.
		assertEquals(null, shadowOf(route).getNextStartedActivity());
	}

	@Test
	public void routeErrorsAreToldByCode() {
		// A store at 0, 0 makes the screen toast error_endpoint as soon as the fix arrives.
		MapRouteActivity route = route(0, 0);
		assertEquals(route.getString(R.string.error_endpoint), toast());
		route.findViewById(R.id.route_bus).performClick();
		// Here the toast is error_other with the code 1 appended, so this await matches the
		// concatenated text.
		await(() -> (route.getString(R.string.error_other) + 1).equals(toast()));
		// The search callbacks are called directly with a null result, to check the mapping from
		// code to message: 27 gives error_network, 32 gives error_key, and 0 with no result gives
		// no_result.
		route.onWalkRouteSearched(null, 27);
		assertEquals(route.getString(R.string.error_network), toast());
		route.onDriveRouteSearched(null, 32);
		assertEquals(route.getString(R.string.error_key), toast());
		route.onBusRouteSearched(null, 0);
		assertEquals(route.getString(R.string.no_result), toast());
	}
}
