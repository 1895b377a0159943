// Stand-in for AMap search (com.amap.api.services.route.BusRouteResult): the paths found, see RouteSearch.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class BusRouteResult extends RouteResult<BusPath> {

	BusRouteResult(LatLonPoint start, LatLonPoint target, BusPath path) {
		super(start, target, path);
	}
}
