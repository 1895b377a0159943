/*
 * Draws a driving route on a 2D map with the library's driving-route overlay, replacing its start
 * and end markers with the app's own point icons. The constructor keeps the context because the
 * two icon hooks need it to load those drawables.
 */
package com.welnotia.print.map;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.welnotia.print.R;

public class CustomDrivingRouteOverlay extends DrivingRouteOverlay {
	private Context context;
	public CustomDrivingRouteOverlay(Context context, AMap amap,
			DrivePath drivePath, LatLonPoint startPoint, LatLonPoint endPoint) {
		super(context, amap, drivePath, startPoint, endPoint);
		this.context = context;
	}
	
	@Override
	protected BitmapDescriptor getEndBitmapDescriptor() {
		// Each call decodes the drawable again instead of reusing a bitmap kept from an earlier
		// call.
		return BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(context.getResources(), R.drawable.icon_end_point));
	}

	@Override
	protected BitmapDescriptor getStartBitmapDescriptor() {
		return BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(context.getResources(), R.drawable.icon_start_point));
	}
	
	
}
