// Stand-in for AMap navigation 1.x (com.amap.api.navi.model.AMapNaviPath): the calculated route, its
// length in metres and time in seconds, and its end.
package com.amap.api.navi.model;

public class AMapNaviPath {
	private final int allLength;
	private final int allTime;
	private final NaviLatLng endPoint;

	public AMapNaviPath(int allLength, int allTime, NaviLatLng endPoint) {
		this.allLength = allLength;
		this.allTime = allTime;
		this.endPoint = endPoint;
	}

	public int getAllLength() {
		return allLength;
	}

	public int getAllTime() {
		return allTime;
	}

	public NaviLatLng getEndPoint() {
		return endPoint;
	}
}
