// Stand-in for AMap navigation 1.x (com.amap.api.navi.AMapNaviViewListener): the guidance view's buttons.
package com.amap.api.navi;

public interface AMapNaviViewListener {
	void onScanViewButtonClick();

	void onNaviSetting();

	void onNaviMapMode(int mode);

	void onNaviTurnClick();

	void onNextRoadClick();

	void onLockMap(boolean lock);

	void onNaviCancel();
}
