// Stand-in for AMap location 1.x (com.amap.api.location.LocationProviderProxy): the provider names.
package com.amap.api.location;

public class LocationProviderProxy {
	/** AMap's mixed network and satellite fix. */
	public static final String AMapNetwork = "lbs";
}
