// Stand-in for AMap location 1.x (com.amap.api.location.LocationManagerProxy): hands requests on to
// android.location.LocationManager on the main looper, each fix converted to an AMapLocation. "lbs"
// (LocationProviderProxy.AMapNetwork) listens on the network and gps providers; another name on itself.
// When none of them can be used (disabled, or no permission) the listener gets one fix without a position,
// as the location service answers a request that it cannot locate.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
	private final LocationManager manager;
	private final Map<AMapLocationListener, List<LocationListener>> forwards = new HashMap<AMapLocationListener, List<LocationListener>>();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** A second request for the same listener replaces the first. */
	public void requestLocationData(final String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		final List<LocationListener> list = new ArrayList<LocationListener>();
		boolean usable = false;
		String[] providers = LocationProviderProxy.AMapNetwork.equals(provider)
				? new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER } : new String[] { provider };
		for (String name : providers) {
			LocationListener forward = forward(listener);
			try {
				// A negative minTime becomes 0 here, so fixes keep coming until removeUpdates,
				// while AMap location 1.x reads a minTime of -1 as a request for a single fix.
				manager.requestLocationUpdates(name, Math.max(0, minTime), Math.max(0, minDistance), forward, Looper.getMainLooper());
				list.add(forward);
				usable |= manager.isProviderEnabled(name);
			} catch (RuntimeException e) {
				// no such provider or no permission: no fixes from it
			}
		}
		forwards.put(listener, list);
		if (!usable) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (forwards.get(listener) == list) {
						listener.onLocationChanged(new AMapLocation(new Location(provider)));
					}
				}
			});
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		List<LocationListener> list = forwards.remove(listener);
		if (list != null) {
			for (LocationListener forward : list) {
				manager.removeUpdates(forward);
			}
		}
	}

	public void destroy() {
		for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(forwards.keySet())) {
			removeUpdates(listener);
		}
	}

	private static LocationListener forward(final AMapLocationListener listener) {
		return new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
	}
}
