/*
 * Draws a walking route on a 2D map using the parent overlay's drawing, and changes only the start
 * and end markers to this app's own drawables. The context is kept because the two marker getters
 * decode those bitmaps from its resources each time they are called.
 */
package com.welnotia.print.map;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.welnotia.print.R;

public class CustomWalkRouteOverlay extends WalkRouteOverlay{
	
	private Context context;

	public CustomWalkRouteOverlay(Context context,AMap amap, WalkPath path,
			LatLonPoint startPoint, LatLonPoint endPoint) {
		super(context,amap, path, startPoint, endPoint);
		this.context	= context;
	}

	@Override
	protected  BitmapDescriptor getEndBitmapDescriptor() {
		return  BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_end_point));
	}

	@Override
	protected  BitmapDescriptor getStartBitmapDescriptor() {
		return  BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_start_point));
	}

}
