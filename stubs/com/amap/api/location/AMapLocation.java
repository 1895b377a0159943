// Stand-in for AMap location 1.x (com.amap.api.location.AMapLocation): an android Location; its city is
// the "city" string in the fix's extras, when the fix carries one.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}

	public String getCity() {
		return getExtras() == null ? null : getExtras().getString("city");
	}
}
