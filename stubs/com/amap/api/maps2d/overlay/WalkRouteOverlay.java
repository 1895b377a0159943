// Stand-in for the 2D map's walk route overlay (com.amap.api.maps2d.overlay.WalkRouteOverlay, which the served map2d
// jar lacks): draws the route as RouteOverlay does.
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

public class WalkRouteOverlay extends RouteOverlay {

	public WalkRouteOverlay(Context context, AMap amap, WalkPath path, LatLonPoint start, LatLonPoint end) {
		// The path is not drawn: only start and end count.
		super(context, amap, start, end);
	}
}
