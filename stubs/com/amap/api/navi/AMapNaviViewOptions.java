// Stand-in for AMap navigation 1.x (com.amap.api.navi.AMapNaviViewOptions): the guidance view's settings;
// the plain view applies only "screen always bright".
package com.amap.api.navi;

public class AMapNaviViewOptions {
	boolean screenAlwaysBright;

	public void setSettingMenuEnabled(boolean enabled) {
	}

	public void setNaviNight(boolean night) {
	}

	public void setReCalculateRouteForYaw(boolean enabled) {
	}

	public void setReCalculateRouteForTrafficJam(boolean enabled) {
	}

	public void setTrafficInfoUpdateEnabled(boolean enabled) {
	}

	public void setCameraInfoUpdateEnabled(boolean enabled) {
	}

	public void setScreenAlwaysBright(boolean bright) {
		screenAlwaysBright = bright;
	}

	public void setNaviViewTopic(int topic) {
	}
}
