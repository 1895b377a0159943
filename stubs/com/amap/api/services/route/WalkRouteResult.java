// Stand-in for AMap search (com.amap.api.services.route.WalkRouteResult): the paths found, see RouteSearch.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class WalkRouteResult extends RouteResult<WalkPath> {

	WalkRouteResult(LatLonPoint start, LatLonPoint target, WalkPath path) {
		super(start, target, path);
	}
}
