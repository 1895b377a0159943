// Stand-in for AMap search (com.amap.api.services.route.WalkPath): one direct path, see RouteSearch.
package com.amap.api.services.route;

public class WalkPath extends RoutePath {

	WalkPath(float distance, long duration) {
		super(distance, duration);
	}
}
