// Stand-in for AMap search (com.amap.api.services.route.DriveRouteResult): the paths found, see RouteSearch.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class DriveRouteResult extends RouteResult<DrivePath> {

	DriveRouteResult(LatLonPoint start, LatLonPoint target, DrivePath path) {
		super(start, target, path);
	}
}
