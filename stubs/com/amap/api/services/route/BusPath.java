// Stand-in for AMap search (com.amap.api.services.route.BusPath): one direct path, see RouteSearch.
package com.amap.api.services.route;

public class BusPath extends RoutePath {

	BusPath(float distance, long duration) {
		super(distance, duration);
	}
}
