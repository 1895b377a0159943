// Stand-in for the 2D map's route overlays (com.amap.api.maps2d.overlay, which the served map2d jar
// lacks): what the walk, bus and drive overlays share. It draws the route as the route search stand-in
// makes it, one straight line from start to end, with a start and an end marker, through the map2d API.
package com.amap.api.maps2d.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay {
	protected AMap mAMap;
	private final LatLng start;
	private final LatLng end;
	private final List<Marker> markers = new ArrayList<Marker>();
	private Polyline line;

	public RouteOverlay(Context context, AMap amap, LatLonPoint start, LatLonPoint end) {
		this.mAMap = amap;
		this.start = new LatLng(start.getLatitude(), start.getLongitude());
		this.end = new LatLng(end.getLatitude(), end.getLongitude());
	}

	/**
	 * Draws only the two markers and one straight line, where the real overlay draws each step of
	 * the path.
	 */
	public void addToMap() {
		markers.add(mAMap.addMarker(new MarkerOptions().position(start).icon(getStartBitmapDescriptor()).anchor(0.5f, 0.5f)));
		markers.add(mAMap.addMarker(new MarkerOptions().position(end).icon(getEndBitmapDescriptor()).anchor(0.5f, 0.5f)));
		line = mAMap.addPolyline(new PolylineOptions().add(start, end).color(Color.BLUE).width(8));
	}

	public void removeFromMap() {
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
		if (line != null) {
			line.remove();
			line = null;
		}
	}

	public void zoomToSpan() {
		mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(start).include(end).build(), 50));
	}

	protected BitmapDescriptor getStartBitmapDescriptor() {
		return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
	}

	protected BitmapDescriptor getEndBitmapDescriptor() {
		return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
	}
}
