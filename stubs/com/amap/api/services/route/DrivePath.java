// Stand-in for AMap search (com.amap.api.services.route.DrivePath): one direct path, see RouteSearch.
package com.amap.api.services.route;

public class DrivePath extends RoutePath {

	DrivePath(float distance, long duration) {
		super(distance, duration);
	}
}
