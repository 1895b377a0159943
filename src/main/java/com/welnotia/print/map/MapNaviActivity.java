/*
 * Runs guidance on whatever route the AMapNavi instance already holds; the route screen opens this
 * activity only after that instance has a path. onCreate enables the voice player and starts GPS
 * guidance, then binds the view. The view forwards each lifecycle step to the map view. onResume
 * reapplies view options and registers one cached engine listener, and onPause removes that same
 * listener. onDestroy reverses onCreate by destroying the view, stopping guidance and stopping
 * voice.
 */
package com.welnotia.print.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.welnotia.print.R;

/**
 * Full-screen turn-by-turn guidance view. Guidance starts on create and stops on destroy, and only
 * the view's cancel button does anything: it closes the screen.
 */
public class MapNaviActivity extends Activity implements AMapNaviViewListener {

	// 模式开关的状态定义
	public static final boolean OPEN_MODE = true;
	/**
	 * Only NO_MODE, DAY_MODE and OPEN_MODE are used in this class; night is true because the value
	 * goes straight into setNaviNight.
	 */
	public static final boolean CLOSE_MODE = false;
	public static final boolean YES_MODE = true;
	public static final boolean NO_MODE = false;
	public static final boolean DAY_MODE = false;
	public static final boolean NIGHT_MODE = true;
	/**
	 * 导航View
	 */
	private AMapNaviView naviView;
	/**
	 * 当前View整体皮肤
	 */
	private int naviViewTopic;

	/**
	 * 导航界面夜间模式开关
	 */
	private boolean naviNight = DAY_MODE;
	/**
	 * 偏航后开启算路开关
	 */
	private boolean reCalculateForYaw = OPEN_MODE;
	/**
	 * 交通拥堵后开启算路开关
	 */
	private boolean reCalculateForTrafficJam = OPEN_MODE;
	/**
	 * 动态交通拥堵显示开关
	 */
	private boolean trafficInfoUpdateEnabled = OPEN_MODE;
	/**
	 * 前方摄像头模式开关
	 */
	private boolean cameraInfoUpdateEnabled = OPEN_MODE;
	/**
	 * None of these switches is changed anywhere in this class, so every applyViewOptions call
	 * pushes the same settings.
	 */
	private boolean screenAlwaysBright = OPEN_MODE;
	private AMapNaviListener mAMapNaviListener;

	/**
	 * Builds a fresh options object from the fields on each call. The null check lets it run
	 * safely before initNaviView has bound the view.
	 */
	private void applyViewOptions() {
		if (naviView != null) {
			AMapNaviViewOptions options = new AMapNaviViewOptions();
			options.setSettingMenuEnabled(false);
			options.setNaviNight(naviNight);
			options.setReCalculateRouteForYaw(reCalculateForYaw);
			options.setReCalculateRouteForTrafficJam(reCalculateForTrafficJam);
			options.setTrafficInfoUpdateEnabled(trafficInfoUpdateEnabled);
			options.setCameraInfoUpdateEnabled(cameraInfoUpdateEnabled);

			options.setScreenAlwaysBright(screenAlwaysBright);
			// naviViewTopic is never assigned here, so it stays at the int default 0.
			options.setNaviViewTopic(naviViewTopic);
			naviView.setViewOptions(options);
		}
	}

	/**
	 * This must run after setContentView, or findViewById cannot find the view. The view's
	 * onCreate is forwarded before the listener and options are attached.
	 */
	private void initNaviView(Bundle savedInstanceState) {
		naviView = (AMapNaviView) findViewById(R.id.customnavimap);
		naviView.onCreate(savedInstanceState);
		naviView.setAMapNaviViewListener(this);
		applyViewOptions();
	}

	@Override
	public void onScanViewButtonClick() {
	}

	@Override
	public void onNaviSetting() {
	}

	@Override
	public void onNaviMapMode(int isLock) {
	}

	@Override
	public void onNaviTurnClick() {
	}

	@Override
	public void onNextRoadClick() {
	}

	@Override
	public void onLockMap(boolean isLock) {
	}

	@Override
	public void onNaviCancel() {
		// finish leads to onDestroy, which stops guidance and voice; leaving without this button
		// takes the same path.
		finish();
		return;
	}

	/**
	 * 初始化AMapNaviListener。
	 */
	private AMapNaviListener getAMapNaviListener() {
		// The listener is created once and then reused, so the object that onPause removes is
		// exactly the one that onResume registered.
		if (mAMapNaviListener == null) {
			mAMapNaviListener = new AMapNaviListener() {

				@Override
				public void onTrafficStatusUpdate() {

				}

				@Override
				public void onStartNavi(int type) {

				}

				@Override
				public void onLocationChange(AMapNaviLocation location) {

				}

				@Override
				public void onInitNaviSuccess() {

				}

				@Override
				public void onInitNaviFailure() {
				}

				@Override
				public void onGetNavigationText(int type, String text) {

				}

				@Override
				public void onEndEmulatorNavi() {

				}

				@Override
				public void onArriveDestination() {
				}

				@Override
				public void onCalculateRouteSuccess() {
				}

				@Override
				public void onCalculateRouteFailure(int error) {
				}

				@Override
				public void onReCalculateRouteForYaw() {
				}

				@Override
				public void onReCalculateRouteForTrafficJam() {
				}

				@Override
				public void onArrivedWayPoint(int index) {
				}

				@Override
				public void onGpsOpenStatus(boolean enabled) {
				}

				@Override
				public void onNaviInfoUpdate(NaviInfo naviinfo) {
				}

				@Override
				public void onNaviInfoUpdated(AMapNaviInfo naviinfo) {
				}

			};
		}
		return mAMapNaviListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initNaviView looks up the view. Voice is enabled before
		// guidance starts, so the first prompts can be spoken.
		setContentView(R.layout.activity_navicustom);
		NaviVoicePlayer.getInstance(this).enable();
		AMapNavi.getInstance(this).startNavi(AMapNavi.GPSNaviMode);
		initNaviView(savedInstanceState);

	}

	/**
	 * Route screens open this activity with REORDER_TO_FRONT, so an existing instance can be
	 * reused. setIntent keeps getIntent pointing at the newest request.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		naviView.onDestroy();
		AMapNavi.getInstance(this).stopNavi();
		NaviVoicePlayer.getInstance(this).stop();
	}

	@Override
	public void onPause() {
		// The view is paused before the activity itself. Removing the listener stops engine
		// callbacks from reaching this screen while it is in the background.
		naviView.onPause();
		super.onPause();
		AMapNavi.getInstance(this).removeAMapNaviListener(
				getAMapNaviListener());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Options are reapplied before the view resumes, and the engine listener is registered
		// again to match its removal in onPause.
		applyViewOptions();
		AMapNavi.getInstance(this).setAMapNaviListener(
				getAMapNaviListener());
		naviView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the map view's state into the same bundle that onCreate later passes back to the
		// view.
		naviView.onSaveInstanceState(outState);
	}
}
