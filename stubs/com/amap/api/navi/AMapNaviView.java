// Stand-in for AMap navigation 1.x (com.amap.api.navi.AMapNaviView): a plain guidance view with no map,
// only a stop button that tells the listener onNaviCancel.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class AMapNaviView extends FrameLayout {
	private AMapNaviViewListener listener;

	public AMapNaviView(Context context) {
		this(context, null);
	}

	public AMapNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Button stop = new Button(context);
		stop.setText("Stop");
		stop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onNaviCancel();
				}
			}
		});
		addView(stop, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	public void setAMapNaviViewListener(AMapNaviViewListener listener) {
		this.listener = listener;
	}

	public void setViewOptions(AMapNaviViewOptions options) {
		setKeepScreenOn(options.screenAlwaysBright);
	}

	/**
	 * These lifecycle calls are empty because there is no map to create, resume, pause, free or
	 * save, while the real view passes them on to its map.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
