// Stand-in for AMap search (com.amap.api.services.route): what the route results share, the start, the
// target and the paths between them.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteResult<P extends RoutePath> {
	private final LatLonPoint startPos;
	private final LatLonPoint targetPos;
	private final List<P> paths = new ArrayList<P>();

	RouteResult(LatLonPoint startPos, LatLonPoint targetPos, P path) {
		this.startPos = startPos;
		this.targetPos = targetPos;
		paths.add(path);
	}

	/**
	 * Always holds exactly one path here.
	 */
	public List<P> getPaths() {
		return paths;
	}

	public LatLonPoint getStartPos() {
		return startPos;
	}

	public LatLonPoint getTargetPos() {
		return targetPos;
	}
}
