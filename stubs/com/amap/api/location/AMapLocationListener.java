// Stand-in for AMap location 1.x (com.amap.api.location.AMapLocationListener): an android LocationListener
// that also takes AMap's fix.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
