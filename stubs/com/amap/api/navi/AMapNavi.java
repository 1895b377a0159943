// Stand-in for AMap navigation 1.x (com.amap.api.navi.AMapNavi): no engine, no network. calculateWalkRoute
// and calculateDriveRoute make one direct path (length and time as RouteSearch reckons them) and report
// onCalculateRouteSuccess, or onCalculateRouteFailure(RouteSearch.CODE_NO_POINT) for a missing point.
// startNavi reports onStartNavi, then follows the device's fixes (android LocationManager, gps and
// network providers, which a run can set): each fix is an onLocationChange, and one within ARRIVED
// metres of the end an onArriveDestination, which ends guidance; stopNavi ends it too. Listeners hear
// all on the main thread.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.route.RouteSearch;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
	public static final int GPSNaviMode = 1;
	public static final int DrivingShortDistance = 2;
	/** Metres from the end that count as arrived. */
	public static final float ARRIVED = 20;

	private static AMapNavi instance;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
	private final List<LocationListener> followers = new ArrayList<LocationListener>();
	private AMapNaviPath path;

	private AMapNavi(Context context) {
		this.context = context;
	}

	/** One engine per application. */
	public static synchronized AMapNavi getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new AMapNavi(app);
		}
		return instance;
	}

	public void setAMapNaviListener(AMapNaviListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
		listeners.remove(listener);
	}

	public AMapNaviPath getNaviPath() {
		return path;
	}

	public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
		List<NaviLatLng> points = new ArrayList<NaviLatLng>();
		points.add(from);
		points.add(to);
		return calculate(points, RouteSearch.WALK_SPEED);
	}

	/** The path runs from the first start through the way points to the first end. */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		List<NaviLatLng> points = new ArrayList<NaviLatLng>();
		points.add(from.isEmpty() ? null : from.get(0));
		if (wayPoints != null) {
			points.addAll(wayPoints);
		}
		points.add(to.isEmpty() ? null : to.get(0));
		return calculate(points, RouteSearch.DRIVE_SPEED);
	}

	private boolean calculate(final List<NaviLatLng> points, final float speed) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				float length = 0;
				for (int i = 0; i < points.size(); i++) {
					NaviLatLng p = points.get(i);
					if (p == null || !RouteSearch.isPoint(p.getLatitude(), p.getLongitude())) {
						path = null;
						for (AMapNaviListener l : copy()) {
							l.onCalculateRouteFailure(RouteSearch.CODE_NO_POINT);
						}
						return;
					}
					if (i > 0) {
						NaviLatLng q = points.get(i - 1);
						length += RouteSearch.distance(q.getLatitude(), q.getLongitude(), p.getLatitude(), p.getLongitude());
					}
				}
				path = new AMapNaviPath(Math.round(length), Math.round(length / speed), points.get(points.size() - 1));
				for (AMapNaviListener l : copy()) {
					l.onCalculateRouteSuccess();
				}
			}
		});
		return true;
	}

	/**
	 * Any mode follows the device's real fixes: there is no emulated drive along the path and no
	 * onEndEmulatorNavi, and no spoken guidance through onGetNavigationText.
	 */
	public boolean startNavi(final int mode) {
		if (path == null) {
			return false;
		}
		stopFollowing();
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener l : copy()) {
					l.onStartNavi(mode);
				}
			}
		});
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			LocationListener follower = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					follow(location);
				}
			};
			try {
				manager.requestLocationUpdates(provider, 0, 0, follower, Looper.getMainLooper());
				followers.add(follower);
			} catch (RuntimeException e) {
				// no such provider or no permission: no fixes from it
			}
		}
		return true;
	}

	public void stopNavi() {
		stopFollowing();
	}

	private void follow(Location location) {
		if (path == null) {
			return;
		}
		NaviLatLng here = new NaviLatLng(location.getLatitude(), location.getLongitude());
		for (AMapNaviListener l : copy()) {
			l.onLocationChange(new AMapNaviLocation(here));
		}
		NaviLatLng end = path.getEndPoint();
		if (RouteSearch.distance(here.getLatitude(), here.getLongitude(), end.getLatitude(), end.getLongitude()) <= ARRIVED) {
			stopFollowing();
			for (AMapNaviListener l : copy()) {
				l.onArriveDestination();
			}
		}
	}

	private void stopFollowing() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (LocationListener follower : followers) {
			manager.removeUpdates(follower);
		}
		followers.clear();
	}

	public void destroy() {
		stopFollowing();
		listeners.clear();
		path = null;
		synchronized (AMapNavi.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	private List<AMapNaviListener> copy() {
		return new ArrayList<AMapNaviListener>(listeners);
	}
}
