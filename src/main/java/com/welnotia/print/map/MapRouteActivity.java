/*
 * Plans a route from the user's current location to a destination given in the launching intent,
 * by walking, bus or car, and draws it on a 2D map. Walking and driving routes can then be handed
 * to the guidance screen. The first location fix sets the start point and places both markers, and
 * each mode button starts a new search. For walking and driving, AMapNavi calculates the path
 * first; its success callback shows the time and distance summary and then sends a RouteSearch
 * query, which is used only to draw the overlay. Bus routes go straight to RouteSearch and cannot
 * be navigated. mapLocation, mEndPoint and travelMode are the state these steps share.
 */
package com.welnotia.print.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.OnMapLoadedListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.BusRouteQuery;
import com.amap.api.services.route.RouteSearch.DriveRouteQuery;
import com.amap.api.services.route.RouteSearch.FromAndTo;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.RouteSearch.WalkRouteQuery;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.util.BlurUtil;
import com.welnotia.print.util.DeviceUtils;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MapRouteActivity extends BaseActivity implements
		AMapLocationListener, OnMapLoadedListener, OnMarkerClickListener,
		LocationSource, OnRouteSearchListener {
	/**
	 * Extra keys the caller fills: the destination's display name, its latitude and its longitude.
	 */
	public static final String END_NAME = "name";
	public static final String END_LAT = "lat";
	public static final String END_LNG = "lng";

	private AMap aMap;
	private LocationManagerProxy locationManager;

	@ViewInject(R.id.map_route)
	private MapView mMapView;
	@ViewInject(R.id.route_detail)
	private TextView mButtomDetail;
	@ViewInject(R.id.route_start)
	private View mButtomLoayout;

	private AMapLocation mapLocation;
	private RouteSearch mRouteSearch;
	/**
	 * These final ints have constant initializers, so they count as constant expressions and can
	 * serve as switch case labels: walk is 1, bus is 2, drive is 3.
	 */
	private final int walkMode = 1;
	private final int busMode = walkMode + 1;
	private final int driveMode = busMode + 1;
	private AMapNaviListener mAMapNaviListener;
	private AMapNavi mAMapNavi;
	private LatLonPoint mEndPoint;
	private String mEndname;
	private int travelMode = walkMode;

	private void initRouteData() {
		setTitle(R.string.route);
		Intent intent = getIntent();
		if (null != intent) {
			// getDoubleExtra returns 0 when an extra is missing, so a zero latitude or longitude
			// is treated as no destination. The point then falls back to (0, 0) and an error toast
			// is shown.
			double lat = intent.getDoubleExtra(END_LAT, 0);
			double lng = intent.getDoubleExtra(END_LNG, 0);
			mEndname = intent.getStringExtra(END_NAME);
			if (0 != lat && 0 != lng) {
				mEndPoint = new LatLonPoint(lat, lng);
			} else {
				mEndPoint = new LatLonPoint(0, 0);
				ToastUtils.showResToast(this, R.string.error_endpoint);
			}
		}
		// The map object is fetched and configured only once, even if this method runs again.
		if (null == aMap) {
			aMap = mMapView.getMap();
			setupMapUi();
		}

		// Route-search results come back to this activity's onBusRouteSearched,
		// onDriveRouteSearched and onWalkRouteSearched methods.
		mRouteSearch = new RouteSearch(this);
		mRouteSearch.setRouteSearchListener(this);
		initNavi();
	}

	/**
	 * 显示路径的距离和时间
	 * 
	 * @param result
	 */
	private void showRouteSummary(Object result) {
		// Duration is read as seconds and distance as metres. For example, 1500 s and 4230 m show
		// 25 minutes and BaseUtils.formatOneDecimal(4.23) km. 5400 s takes the hour format:
		// 5400/3600 gives 1 hour, and (5400/60)%60 gives 30 minutes.
		float duration = 0;
		float distance = 0;

		if (result instanceof BusRouteResult) {
			BusRouteResult busResult = (BusRouteResult) result;
			// Only the first bus path is summarised. onBusRouteSearched calls this only after
			// checking that the path list is non-empty.
			BusPath busPath = busResult.getPaths().get(0);
			duration = busPath.getDuration();
			distance = busPath.getDistance();
		} else if (result instanceof AMapNaviPath) {
			AMapNaviPath naviPath = (AMapNaviPath) result;
			duration = naviPath.getAllTime();
			distance = naviPath.getAllLength();
		}
		// If either value is zero, the summary line is cleared and hidden instead of showing a
		// route of zero length or zero time.
		if (0 != duration && 0 != distance) {
			if (duration < 3600) {
				mButtomDetail.setText(getString(R.string.route_detail_minite,
						(int) (duration / 60), (BaseUtils
								.formatOneDecimal(distance / 1000f))));
			} else {
				mButtomDetail.setText(getString(R.string.route_detail_hour,
						(int) (duration / 60 / 60),
						(int) (duration / 60 % 60),
						(BaseUtils.formatOneDecimal(distance / 1000f))));
			}
			mButtomDetail.setVisibility(View.VISIBLE);

		} else {
			mButtomDetail.setText("");
			mButtomDetail.setVisibility(View.GONE);

		}
	}

	private void initNavi() {
		// While this screen is in front, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mAMapNavi = AMapNavi.getInstance(this);
	}

	/**
	 * 初始化AMapNaviListener。
	 */
	private AMapNaviListener getAMapNaviListener() {
		// Built once so that the listener removed in onPause is the same object registered in
		// onResume.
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
					// Runs after a walk or drive calculation by AMapNavi. The summary comes from
					// the navi path, and the matching RouteSearch query runs only to draw the
					// overlay. The progress dialog stays open until that query's callback closes
					// it. With no path, or in bus mode, the dialog is closed here.
					AMapNaviPath path = mAMapNavi.getNaviPath();
					if (null != path
							&& (travelMode == walkMode || travelMode == driveMode)) {
						LatLonPoint startPoint = new LatLonPoint(
								mapLocation.getLatitude(),
								mapLocation.getLongitude());
						FromAndTo fromAndTo = new FromAndTo(startPoint,
								mEndPoint);
						if (travelMode == walkMode) {
							WalkRouteQuery query = new WalkRouteQuery(
									fromAndTo, 0);
							mRouteSearch.calculateWalkRouteAsyn(query);
						} else if (travelMode == driveMode) {
							DriveRouteQuery query = new DriveRouteQuery(
									fromAndTo, 2, null, null, "");
							mRouteSearch.calculateDriveRouteAsyn(query);
						}
						showRouteSummary(path);
					} else {
						closeProgress();
					}

				}

				@Override
				public void onCalculateRouteFailure(int errorCode) {
					closeProgress();
				}

				/**
				 * 偏航后重新计算路线回调
				 */
				@Override
				public void onReCalculateRouteForYaw() {

				}

				/**
				 * 拥堵后重新计算路线回调
				 */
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
				public void onNaviInfoUpdated(AMapNaviInfo naviDirectionInfo) {

				}
			};
		}
		return mAMapNaviListener;
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setupMapUi() {
		// Using this activity as the location source means the map drives location updates through
		// activate and deactivate.
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器

	}

	/**
	 * 把当前位置和目标位置用图标形式显示在地图上
	 * */
	private void showMarkers() {
		// clear removes every marker and any drawn route, so each call leaves only the
		// current-location and destination markers. It needs a non-null mapLocation.
		aMap.clear();
		mButtomDetail.setText("");
		mButtomDetail.setVisibility(View.GONE);
		Bitmap addBmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_map_current);
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(addBmp);
		// An anchor of (0.5, 0.5) centres the icon on the coordinate instead of placing its bottom
		// edge there.
		MarkerOptions options = new MarkerOptions().icon(bitmapDescriptor).anchor(0.5f, 0.5f);
		aMap.addMarker(options).setPosition(new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude()));

		addBmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_end_point);
		bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(addBmp);
		options = new MarkerOptions().title(mEndname).icon(bitmapDescriptor).anchor(0.5f, 0.5f);
		aMap.addMarker(options).setPosition(new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude()));

	}

	/**
	 * 根据按钮点击的状态，进行路径设置
	 * 
	 * */
	private void searchRoute() {
		// Before the first location fix there is no start point, so nothing is planned yet.
		if (mapLocation == null) {
			return;
		}
		showMarkers();
		searchRouteResult(
				new NaviLatLng(mapLocation.getLatitude(), mapLocation
						.getLongitude()), new NaviLatLng(
						mEndPoint.getLatitude(), mEndPoint.getLongitude()));
	}

	/**
	 * Shows a progress dialog that every result or failure callback closes. Walking and driving
	 * are calculated by AMapNavi and finish in onCalculateRouteSuccess or onCalculateRouteFailure;
	 * bus queries go to RouteSearch and finish in onBusRouteSearched.
	 */
	public void searchRouteResult(NaviLatLng startPoint, NaviLatLng endPoint) {
		showProgress(true, true);
		List<NaviLatLng> startList = new ArrayList<NaviLatLng>();
		List<NaviLatLng> endList = new ArrayList<NaviLatLng>();
		List<NaviLatLng> wayList = new ArrayList<NaviLatLng>();
		startList.add(startPoint);
		endList.add(endPoint);
		switch (travelMode) {
		case walkMode:
			mAMapNavi.calculateWalkRoute(startPoint, endPoint);
			break;
		case busMode:
			LatLonPoint startLatLonPoint = new LatLonPoint(startPoint
					.getLatitude(), startPoint.getLongitude());
			LatLonPoint endLatLonPoint = new LatLonPoint(endPoint.getLatitude(),
					endPoint.getLongitude());
			FromAndTo fromAndTo = new FromAndTo(startLatLonPoint,
					endLatLonPoint);
			// The bus query is limited to the city reported by the current location fix.
			BusRouteQuery query = new BusRouteQuery(fromAndTo, 0,
					mapLocation.getCity(), 0);
			mRouteSearch.calculateBusRouteAsyn(query);
			break;
		case driveMode:
			// Only the driving calculation uses the start, end and waypoint lists; the waypoint
			// list is always empty.
			mAMapNavi.calculateDriveRoute(startList, endList, wayList,
					AMapNavi.DrivingShortDistance);
			break;
		default:
			break;
		}

	}

	/**
	 * 按钮点击事件响应回调
	 */
	@OnClick({ R.id.route_walk, R.id.route_bus, R.id.route_driver,
			R.id.route_start, R.id.left_view })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.route_walk:
			travelMode = walkMode;
			searchRoute();
			break;
		case R.id.route_bus:
			travelMode = busMode;
			searchRoute();
			break;
		case R.id.route_driver:
			travelMode = driveMode;
			searchRoute();
			break;
		case R.id.route_start:
			// Guidance needs a path calculated by AMapNavi, and bus mode is refused even when such
			// a path exists.
			AMapNaviPath naviPath = mAMapNavi.getNaviPath();
			if(null == naviPath){
				ToastUtils.showResToast(this, R.string.route_select_ways);
			}else{
				if(travelMode == busMode){
					ToastUtils.showResToast(this, R.string.route_bus_not_soppurt);
	
				}else{
					Intent intent = new Intent(this, MapNaviActivity.class);
					// REORDER_TO_FRONT brings an existing guidance screen forward instead of
					// stacking a second one; that screen then receives the intent in onNewIntent.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			}
			break;
		case R.id.left_view:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 激活定位
	 */

	@Override
	public void activate(OnLocationChangedListener listener) {
		// The null check means repeated activation does not register this listener twice. A new
		// proxy is built only after deactivate has cleared the old one.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			locationManager.requestLocationData(
					"lbs", -1, -1, this);
		}
	}

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		// The layout is added before the map view is used, and the map view's onCreate runs before
		// initRouteData reads the map from it.
		addView(R.layout.activity_map_route);
		mMapView.onCreate(savedInstanceState);
		NaviVoicePlayer player = NaviVoicePlayer.getInstance(this);
		player.init();
		AMapNavi.getInstance(this).setAMapNaviListener(player);
		initRouteData();
		// The blurred background is set up only when available memory is at least
		// AppConfig.maxCacheBytes. The pre-draw hook rebuilds the map's drawing cache and blurs it
		// behind the bottom layout before every frame; returning true lets each frame draw.
		if (DeviceUtils.getAvailableMemory(this) >= AppConfig.maxCacheBytes) {
			mMapView.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							mMapView.buildDrawingCache();
							BlurUtil.applyBlurBackground(
									MapRouteActivity.this,
									mMapView.getDrawingCache(), mButtomLoayout);
							return true;
						}
					});
		}

	}

	@Override
	public void deactivate() {
		// onPause calls this, so location updates stop while the screen is hidden. Nulling the
		// field lets activate create a fresh proxy afterwards.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;

	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {
		// The progress dialog is closed first, so it goes away whatever the outcome. Error codes
		// other than 27 and 32 are shown with the number appended.
		closeProgress();
		if (errorCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				NaviVoicePlayer.getInstance(this).speak(
						ResourceUtils.getString(R.string.route_success));
				BusPath busPath = result.getPaths().get(0);
				// clear also removes the markers placed by showMarkers, so only the overlay's own
				// start and end icons remain. zoomToSpan frames the route, and the extra zoomOut
				// widens the view by one level.
				aMap.clear();// 清理地图上的所有覆盖物
				CustomBusRouteOverlay busRouteOverlay = new CustomBusRouteOverlay(
						this, aMap, busPath, result.getStartPos(), result
								.getTargetPos());
				busRouteOverlay.removeFromMap();
				busRouteOverlay.addToMap();
				busRouteOverlay.zoomToSpan();
				// This is the only place the bus summary is set, because bus searches never pass
				// through onCalculateRouteSuccess.
				showRouteSummary(result);
				aMap.moveCamera(CameraUpdateFactory.zoomOut());

			} else {
				ToastUtils.showResToast(this, R.string.no_result);
			}
		} else if (errorCode == 27) {
			ToastUtils.showResToast(this, R.string.error_network);
		} else if (errorCode == 32) {
			ToastUtils.showResToast(this, R.string.error_key);
		} else {
			ToastUtils.showToast(this,
					getString(R.string.error_other) + errorCode);
		}

	}

	/**
	 * 调用onDestroy()方法
	 */
	@Override
	protected void onDestroy() {
		// Tears down the map view, the navigation engine and the voice player that this screen set
		// up.
		super.onDestroy();
		mMapView.onDestroy();
		AMapNavi.getInstance(this).destroy();
		NaviVoicePlayer.getInstance(this).stop();
		NaviVoicePlayer.getInstance(this).cancel();
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		closeProgress();
		if (errorCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				NaviVoicePlayer.getInstance(this).speak(
						ResourceUtils.getString(R.string.route_success));

				DrivePath drivePath = result.getPaths().get(0);
				aMap.clear();// 清理地图上的所有覆盖物
				CustomDrivingRouteOverlay drivingRouteOverlay = new CustomDrivingRouteOverlay(
						this, aMap, drivePath, result.getStartPos(), result
								.getTargetPos());
				drivingRouteOverlay.removeFromMap();
				drivingRouteOverlay.addToMap();
				drivingRouteOverlay.zoomToSpan();
				aMap.moveCamera(CameraUpdateFactory.zoomOut());
			} else {
				ToastUtils.showResToast(this, R.string.no_result);
			}
		} else if (errorCode == 27) {
			ToastUtils.showResToast(this, R.string.error_network);
		} else if (errorCode == 32) {
			ToastUtils.showResToast(this, R.string.error_key);
		} else {
			ToastUtils.showToast(this,
					getString(R.string.error_other) + errorCode);
		}

	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Each fix becomes the start point for later searches. Because showMarkers clears the map,
		// a drawn route is also removed. The camera then frames both points with 100 px of padding
		// and zooms out one more level.
		if (aLocation != null) {
			this.mapLocation = aLocation;
			showMarkers();
			LatLngBounds bounds = new LatLngBounds.Builder()
					.include(
							new LatLng(mEndPoint.getLatitude(), mEndPoint
									.getLongitude()))
					.include(
							new LatLng(aLocation.getLatitude(), aLocation
									.getLongitude())).build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
			aMap.moveCamera(CameraUpdateFactory.zoomOut());

		}

	}

	@Override
	public void onMapLoaded() {
		// Shows the destination before any location fix arrives. The null check covers the case
		// where no intent supplied a destination.
		if (mEndPoint != null) {
			Bitmap addBmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_end_point);
			BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(addBmp);
			MarkerOptions options = new MarkerOptions().icon(bitmapDescriptor).anchor(0.5f, 0.5f);
			aMap.addMarker(options).setPosition(new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude()));
		}

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves marker taps to the map's default handling.
		return false;
	}

	/**
	 * 调用onPause()方法
	 */
	@Override
	protected void onPause() {
		// Removes the cached navi listener and stops location updates, reversing what onResume and
		// activate started.
		super.onPause();
		mMapView.onPause();
		AMapNavi.getInstance(this).removeAMapNaviListener(
				getAMapNaviListener());
		deactivate();
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	/**
	 * 调用onResume()方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// Registers the same cached listener that onPause removes, and enables voice again.
		AMapNavi.getInstance(this).setAMapNaviListener(getAMapNaviListener());
		NaviVoicePlayer.getInstance(this).enable();
	}

	/**
	 * 调用onSaveInstanceState(Bundle outState) 方法
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
		// Follows the same steps as the driving result; the summary was already set from the navi
		// path in onCalculateRouteSuccess.
		closeProgress();
		if (errorCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				NaviVoicePlayer.getInstance(this).speak(
						ResourceUtils.getString(R.string.route_success));

				WalkPath walkPath = result.getPaths().get(0);
				aMap.clear();// 清理地图上的所有覆盖物

				CustomWalkRouteOverlay walkRouteOverlay = new CustomWalkRouteOverlay(
						this, aMap, walkPath, result.getStartPos(), result
								.getTargetPos());
				walkRouteOverlay.removeFromMap();
				walkRouteOverlay.addToMap();
				walkRouteOverlay.zoomToSpan();
				aMap.moveCamera(CameraUpdateFactory.zoomOut());
			} else {
				ToastUtils.showResToast(this, R.string.no_result);
			}
		} else if (errorCode == 27) {
			ToastUtils.showResToast(this, R.string.error_network);
		} else if (errorCode == 32) {
			ToastUtils.showResToast(this, R.string.error_key);
		} else {
			ToastUtils.showToast(this,
					getString(R.string.error_other) + errorCode);
		}

	}
}
