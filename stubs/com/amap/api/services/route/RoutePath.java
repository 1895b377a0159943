// Stand-in for AMap search (com.amap.api.services.route): what the walk, bus and drive paths share, a
// length in metres and a duration in seconds.
package com.amap.api.services.route;

public class RoutePath {
	private final float distance;
	private final long duration;

	RoutePath(float distance, long duration) {
		this.distance = distance;
		this.duration = duration;
	}

	public float getDistance() {
		return distance;
	}

	public long getDuration() {
		return duration;
	}
}
