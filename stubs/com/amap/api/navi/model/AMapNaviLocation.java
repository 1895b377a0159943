// Stand-in for AMap navigation 1.x (com.amap.api.navi.model.AMapNaviLocation): a fix during guidance.
package com.amap.api.navi.model;

public class AMapNaviLocation {
	private final NaviLatLng coord;

	public AMapNaviLocation(NaviLatLng coord) {
		this.coord = coord;
	}

	public NaviLatLng getCoord() {
		return coord;
	}
}
