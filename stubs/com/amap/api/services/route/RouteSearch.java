// Stand-in for AMap route search (com.amap.api.services.route.RouteSearch): no server. A search gives one
// direct route from start to end: its length is the great-circle distance between them, its duration
// that length at a fixed speed per mode. The listener hears it on the main thread with code 0, or with
// CODE_NO_POINT and no result when the start or end is missing (null, or 0,0 as the app writes "none").
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

public class RouteSearch {
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_NO_POINT = 1;
	/** Metres per second. */
	public static final float WALK_SPEED = 1.25f;
	public static final float BUS_SPEED = 5.5f;
	public static final float DRIVE_SPEED = 11f;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				FromAndTo ft = query.fromAndTo;
				boolean ok = ft.isComplete();
				listener.onWalkRouteSearched(ok ? new WalkRouteResult(ft.from, ft.to,
						new WalkPath(ft.distance(), ft.duration(WALK_SPEED))) : null, ok ? CODE_SUCCESS : CODE_NO_POINT);
			}
		});
	}

	public void calculateBusRouteAsyn(final BusRouteQuery query) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				FromAndTo ft = query.fromAndTo;
				boolean ok = ft.isComplete();
				listener.onBusRouteSearched(ok ? new BusRouteResult(ft.from, ft.to,
						new BusPath(ft.distance(), ft.duration(BUS_SPEED))) : null, ok ? CODE_SUCCESS : CODE_NO_POINT);
			}
		});
	}

	public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				FromAndTo ft = query.fromAndTo;
				boolean ok = ft.isComplete();
				listener.onDriveRouteSearched(ok ? new DriveRouteResult(ft.from, ft.to,
						new DrivePath(ft.distance(), ft.duration(DRIVE_SPEED))) : null, ok ? CODE_SUCCESS : CODE_NO_POINT);
			}
		});
	}

	/** Great-circle distance in metres (haversine, mean earth radius). */
	public static float distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (float) (2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(a))));
	}

	/** Null, or 0,0, stands for no point. */
	public static boolean isPoint(double lat, double lng) {
		return lat != 0 || lng != 0;
	}

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int errorCode);

		void onDriveRouteSearched(DriveRouteResult result, int errorCode);

		void onWalkRouteSearched(WalkRouteResult result, int errorCode);
	}

	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}

		boolean isComplete() {
			return from != null && to != null && isPoint(from.getLatitude(), from.getLongitude())
					&& isPoint(to.getLatitude(), to.getLongitude());
		}

		float distance() {
			return RouteSearch.distance(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
		}

		/**
		 * For example, 1000 metres at WALK_SPEED 1.25 gives 800 seconds, while the real service
		 * reports a travel time taken from its road and transit data.
		 */
		long duration(float speed) {
			return Math.round(distance() / speed);
		}
	}

	/** mode: the walking preference; one direct route here whatever it is. */
	public static class WalkRouteQuery {
		final FromAndTo fromAndTo;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
		}
	}

	/** mode, city, nightFlag: transit preferences; one direct route here whatever they are. */
	public static class BusRouteQuery {
		final FromAndTo fromAndTo;

		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			this.fromAndTo = fromAndTo;
		}
	}

	/** mode, passedBy, avoidPolygons, avoidRoad: driving preferences; one direct route here whatever they are. */
	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, java.util.List<LatLonPoint> passedBy,
				java.util.List<java.util.List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}
}
