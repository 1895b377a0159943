/*
 * Runs the home screen: a map of print points drawn as markers, a slide-out menu drawer, and a
 * bottom bar of entry buttons. Home data comes from one of two paths. With a logged-in user
 * (AppConfig.currentLogin), setData reads counts and stores from that object, and refreshUserInfo
 * reloads it on each resume after the first. Without a user, loadMainData fetches the same data
 * from the server. Tapping a marker fills a sliding info panel and records selectedMarker and
 * selectedMarkerInfo, which hideMarkerInfo clears. Actions that need a user go through
 * startActivityIfLoggedIn or openFileOrLogin, which open LoginActivity with CODE_TO_LOGIN; the
 * flow continues in onActivityResult.
 */
package com.welnotia.print.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.view.ViewHelper;
import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseReponse;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.image.ImageLoader;
import com.welnotia.print.image.ImageOptions;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.library.LibraryMainActivity;
import com.welnotia.print.login.BeanLogin;
import com.welnotia.print.login.LoginActivity;
import com.welnotia.print.map.MapRouteActivity;
import com.welnotia.print.process.ChoosePrintFileActivity;
import com.welnotia.print.process.MyFileActivity;
import com.welnotia.print.process.PickUpListActivity;
import com.welnotia.print.process.PrintAddrDetailActivity;
import com.welnotia.print.setting.MotifyPwdActivity;
import com.welnotia.print.swip.ActivitySwipOneSwip;
import com.welnotia.print.util.BlurUtil;
import com.welnotia.print.util.DeviceUtils;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.util.StorageUtil;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.web.IntentLauncher;
import com.welnotia.print.widget.NormalDialog;
import com.tendcloud.tenddata.TCAgent;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own location listener, location source and map click, marker click and map
 * loaded listener, so AMap and the location manager call back into this one instance.
 */
public class MainActivity extends BaseActivity
        implements AMapLocationListener, AMap.OnMapClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener,
        LocationSource {
    /**
     * Intent extra read in onMapLoaded; its string value is parsed as a JSON object and passed to
     * IntentLauncher.launchFromJson.
     */
    public static final String PUSH_HANDLE_KEY = "push_handle_key";
    /**
     * Request code for LoginActivity; onActivityResult matches it to replay pendingIntent and
     * refresh the home data.
     */
    public final static int CODE_TO_LOGIN = 2000;

    /**
     * Lets the first onResume, which directly follows creation, skip refreshUserInfo and activate;
     * onMapLoaded does the first data load instead.
     */
    private boolean isFirstResume = true;
    /**
     * Set by loadNoticeAd before its request goes out, so showAdIfNeeded pops the ad at most once
     * per activity instance, even if that request fails.
     */
    private boolean adShown = false;
    /**
     * File intent held while the user logs in; onActivityResult replays it and openFileOrLogin
     * clears it once MyFileActivity is started.
     */
    private Intent pendingIntent;
    private void showAdIfNeeded() {
        // Reduces to "not yet shown, and either no user or the user's popup flag is true". A
        // logged-in user with popup false never gets the automatic popup, though tapping
        // main_active still loads it.
        if ((AppConfig.currentLogin != null&&AppConfig.currentLogin.popup&&!adShown)
                ||(AppConfig.currentLogin == null&&!adShown)) {
            loadNoticeAd();
        }
    }

    /**
     * adCnt of zero or less hides the whole button and leaves the point as it was. Otherwise the
     * point follows hasNewAd; for example adCnt 3 with hasNewAd false shows the button without the
     * point.
     */
    private void setActiveButtonState(int adCnt, boolean hasNewAd) {
        if (adCnt > 0) {
            mActiveButton.setVisibility(View.VISIBLE);
            if (hasNewAd) {
                mActivePoint.setVisibility(View.VISIBLE);
            } else {
                mActivePoint.setVisibility(View.GONE);
            }
        } else {
            mActiveButton.setVisibility(View.GONE);
        }
    }

    /**
     * A data URI takes precedence. Otherwise, from API 16, the first clip item's URI is copied
     * into the data. Both branches retarget the same intent to MyFileActivity; an intent with
     * neither does nothing.
     */
    private void handleIncomingIntent(Intent intent) {
        if (intent.getData() != null) {
            openFileOrLogin(intent.setClass(this, MyFileActivity.class));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && intent.getClipData() != null && intent.getClipData().getItemCount() > 0) {
            // Only the first clip item is used; any further items are ignored.
            Uri uri = intent.getClipData().getItemAt(0).getUri();
            if (uri != null) {
                intent.setData(uri);
                openFileOrLogin(intent.setClass(this, MyFileActivity.class));
            }
        }
    }

    /**
     * A null markerInfo does nothing. Otherwise the old selection must be reverted before the
     * fields are reassigned; in the other order the old marker would keep its pressed icon.
     */
    private void selectMarker(Marker marker, MarkerInfoBean markerInfo) {
        if (markerInfo != null) {
            setMarkerIcon(selectedMarker, selectedMarkerInfo, false);

            selectedMarkerInfo = markerInfo;
            selectedMarker = marker;
            setMarkerIcon(marker, markerInfo, true);

            mMarkerView.setEnabled(false);
            ((TextView) mMarkerView.findViewById(R.id.marker_name)).setText(markerInfo.name);
            TextView markerAddr = (TextView) mMarkerView.findViewById(R.id.marker_address);
            markerAddr.setText(markerInfo.addressDigest);
            ((TextView) mMarkerView.findViewById(R.id.marker_distance)).setText(BaseUtils.formatDistance((int) markerInfo.distanceF));

            ImageView markerImg = (ImageView) mMarkerView.findViewById(R.id.marker_image);
            ImageLoader.getInstance(this).display(markerInfo.img, markerImg, ImageOptions.create(101));
            ImageView printType = (ImageView) mMarkerView.findViewById(R.id.marker_print_type);
            // color 0 shows the black icon; every other value shows the color icon.
            if (markerInfo.color == 0) {
                printType.setImageResource(R.drawable.icon_black);
            } else {
                printType.setImageResource(R.drawable.icon_color);
            }
            TextView markerStatus = (TextView) mMarkerView.findViewById(R.id.marker_status);
            // state 0 shows the normal text; 1, 4 and 5 share machine_stop_1; 2 shows
            // machine_stop_3; any other value, 3 included, falls to machine_stop.
            if (markerInfo.state == 0) {
                markerStatus.setText(R.string.machine_normal);
            } else if (markerInfo.state == 1) {
                markerStatus.setText(R.string.machine_stop_1);
            } else if (markerInfo.state == 2) {
                markerStatus.setText(R.string.machine_stop_3);
            } else if (markerInfo.state == 4) {
                markerStatus.setText(R.string.machine_stop_1);
            } else if (markerInfo.state == 5) {
                markerStatus.setText(R.string.machine_stop_1);
            } else {
                markerStatus.setText(R.string.machine_stop);
            }

            // The slide-in runs only when the panel was hidden, so moving from one marker to
            // another just swaps the content. The panel moves from 100% of its own height below
            // its spot up to 0.
            if (mMarkerView.getVisibility() == View.INVISIBLE) {
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimation.setDuration(300);
                mMarkerView.startAnimation(translateAnimation);
                mMarkerView.setVisibility(View.VISIBLE);
            }
            // type 1 hides the bottom row, print type, status and arrow. Other types show them,
            // and the print controls are enabled only when state is 0.
            if (selectedMarkerInfo.type == 1) {
                mMarkerView.findViewById(R.id.marker_bottom_divider).setVisibility(View.GONE);
                mMarkerView.findViewById(R.id.marker_bottom_layout).setVisibility(View.GONE);
                mMarkerView.findViewById(R.id.marker_print_type).setVisibility(View.GONE);
                mMarkerView.findViewById(R.id.marker_status).setVisibility(View.GONE);
                markerAddr.setCompoundDrawablesWithIntrinsicBounds(null, null,null,null);
            } else {
                mMarkerView.findViewById(R.id.marker_bottom_divider).setVisibility(View.VISIBLE);
                mMarkerView.findViewById(R.id.marker_bottom_layout).setVisibility(View.VISIBLE);
                mMarkerView.findViewById(R.id.marker_print_type).setVisibility(View.VISIBLE);
                mMarkerView.findViewById(R.id.marker_status).setVisibility(View.VISIBLE);
                markerAddr.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.getDrawable(R.drawable.icon_arrow_right),null);
                if (selectedMarkerInfo.state != 0) {
                    mMarkerView.findViewById(R.id.marker_print_tv).setEnabled(false);
                    mMarkerView.findViewById(R.id.marker_print).setEnabled(false);
                } else {
                    mMarkerView.findViewById(R.id.marker_print_tv).setEnabled(true);
                    mMarkerView.findViewById(R.id.marker_print).setEnabled(true);
                }
            }
            // marker_print visibility depends only on isCenter and is set after the type block, so
            // a centre point never shows the print button whatever its state.
            if (markerInfo.isCenter) {
                mMarkerView.findViewById(R.id.marker_print).setVisibility(View.GONE);
            } else {
                mMarkerView.findViewById(R.id.marker_print).setVisibility(View.VISIBLE);
            }

            map.postInvalidate();
        }
    }

    /**
     * Does nothing if the marker or its info is null, which covers the first selection, when
     * nothing was selected before. Precedence is type 1, then isCenter, then the plain print icon;
     * within each, state 0 gets the normal drawable and any other state the broken one. The
     * selected flag picks the pressed variants, and each call decodes a fresh bitmap.
     */
    private void setMarkerIcon(Marker marker, MarkerInfoBean markerInfo, boolean selected) {
        if (marker != null && markerInfo != null) {
            if (selected) {
                if (markerInfo.type == 1) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.icon_enterprise_press)));
                    return;
                }
                if (markerInfo.isCenter) {
                    switch (markerInfo.state) {
                        case 0:
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.icon_center_shop_pressed)));
                            break;
                        default:
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.icon_center_shop_broken_pressed)));
                            break;
                    }
                    return;
                }
                switch (markerInfo.state) {
                    case 0:
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.icon_print_status_normal_pressed)));
                        break;
                    default:
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.icon_print_status_broken_pressed)));
                        break;
                }
                return;
            } else {
                if (markerInfo.type == 1) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.icon_enterprise)));
                    return;
                }
                if (markerInfo.isCenter) {
                    switch (markerInfo.state) {
                        case 0:
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.icon_center_shop)));
                            break;
                        default:
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.icon_center_shop_broken)));
                            break;
                    }
                    return;
                }
                switch (markerInfo.state) {
                    case 0:
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.icon_print_status_normal)));
                        break;
                    default:
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.icon_print_status_broken)));
                        break;
                }
            }
        }
    }

    /**
     * A null or empty list leaves the current markers untouched. Otherwise map.clear removes every
     * marker, the location marker included, before the list is redrawn.
     */
    private void showStoreMarkers(List<MarkerInfoBean> markers) {
        if (markers != null && markers.size() != 0) {
            map.clear();

            for (int i = 0; i < markers.size(); i++) {
                MarkerInfoBean markerInfo = markers.get(i);

                MarkerOptions options = new MarkerOptions();
                // Icon choice matches the unselected branch of setMarkerIcon, so a deselected
                // marker returns to the same icon it was drawn with.
                options.position(new LatLng(markerInfo.latF, markerInfo.lngF));
                if (markerInfo.type == 1) {
                    options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.icon_enterprise)));
                } else if (markerInfo.isCenter) {
                    switch (markerInfo.state) {
                        case 0:
                            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.icon_center_shop)));
                            break;
                        default:
                            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.icon_center_shop_broken)));
                            break;
                    }
                } else {
                    switch (markerInfo.state) {
                        case 0:
                            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.icon_print_status_normal)));
                            break;
                        default:
                            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.icon_print_status_broken)));
                            break;
                    }
                }
                Marker marker = map.addMarker(options);
                // The bean attached here is what onMarkerClick reads back to open the info panel.
                marker.setObject(markerInfo);
            }

            // The location marker is re-added after the clear but carries no object, so
            // onMarkerClick's instanceof check skips it.
            if (AppConfig.lastLocation != null) {
                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(AppConfig.lastLocation.getLatitude(),
                        AppConfig.lastLocation.getLongitude()));
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_current));
                map.addMarker(options);
            }
            map.postInvalidate();
        }
    }

    /**
     * Does nothing if the panel is already INVISIBLE. It uses INVISIBLE rather than GONE because
     * selectMarker tests for INVISIBLE to decide whether to slide the panel in.
     */
    private void hideMarkerInfo(boolean isAnim) {
        if (mMarkerView.getVisibility() != View.INVISIBLE) {
            // The selected marker goes back to its unselected icon before the selection fields are
            // dropped; once they are null, setMarkerIcon could no longer reach it.
            setMarkerIcon(selectedMarker, selectedMarkerInfo, false);
            selectedMarkerInfo = null;
            selectedMarker = null;

            mMarkerView.setEnabled(false);

            // onPause passes false to hide the panel at once; a map tap passes true to slide it
            // down by its own height.
            if (isAnim) {
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                translateAnimation.setDuration(300);
                mMarkerView.startAnimation(translateAnimation);
            }
            mMarkerView.setVisibility(View.INVISIBLE);
            map.postInvalidate();
        }
    }

    private void setupDrawerListener() {
        // With a transparent scrim the content stays undimmed, and its scale and shift are the
        // only cue that a drawer is open.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View view, float slideOffset) {
                View mContent = mDrawerLayout.getChildAt(0);

                // slideOffset runs from 0 (closed) to 1 (open), so scale goes from 1 to 0 and
                // rightScale from 1 to 0.875. At offset 0.5: scale 0.5, rightScale 0.9375, left
                // drawer scale 0.9.
                float scale = 1 - slideOffset;
                float rightScale = 0.875f + scale * 0.125f;

                // The left drawer grows from 0.8 to full size, while the content shifts right by
                // drawer width times slideOffset and shrinks about its left middle. Any other
                // drawer shifts the content left and shrinks it about its right edge.
                if (view.getTag().equals("LEFT")) {

                    float leftScale = 1 - 0.2f * scale;

                    ViewHelper.setScaleX(view, leftScale);
                    ViewHelper.setScaleY(view, leftScale);
                    ViewHelper.setTranslationX(mContent,
                            view.getMeasuredWidth() * (1 - scale));
                    ViewHelper.setPivotX(mContent, 0);
                    ViewHelper.setPivotY(mContent,
                            mContent.getMeasuredHeight() / 2);
                    mContent.invalidate();
                    ViewHelper.setScaleX(mContent, rightScale);
                    ViewHelper.setScaleY(mContent, rightScale);
                } else {
                    ViewHelper.setTranslationX(mContent, -view.getMeasuredWidth()
                            * slideOffset);
                    ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
                    ViewHelper.setPivotY(mContent,
                            mContent.getMeasuredHeight() / 2);
                    mContent.invalidate();
                    ViewHelper.setScaleX(mContent, rightScale);
                    ViewHelper.setScaleY(mContent, rightScale);
                }
            }

            @Override
            public void onDrawerOpened(View view) {
            }

            @Override
            public void onDrawerClosed(View view) {
            }
        });
    }

    /**
     * Without a user the intent waits in pendingIntent for the login result. With a user
     * MyFileActivity starts at once.
     */
    private void openFileOrLogin(Intent intent) {
        if (AppConfig.currentLogin == null) {
            pendingIntent = intent;
            startActivityForResult(new Intent(this, LoginActivity.class), CODE_TO_LOGIN);
        } else {
            startActivity(intent.setClass(this, MyFileActivity.class));
            pendingIntent = null;
            // Clearing the data afterwards leaves the shared intent object, which may be the
            // activity's own, without the URI once the file screen has been started.
            intent.setData(null);
        }
    }

    /**
     * Choosing to set the password opens MotifyPwdActivity and marks isChange true, so setData
     * stops showing this dialog until refreshUserInfo replaces currentLogin.
     */
    private void showSetPasswordDialog() {
        final NormalDialog dialog = new NormalDialog(this, R.string.team_user_first_tip, R.string.reset_pwd);
        dialog.setNegativeButton(R.string.cancel, new NormalDialog.DialogOnClickListener() {

            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.set_now, new NormalDialog.DialogOnClickListener() {

            @Override
            public void onClick() {
                dialog.dismiss();
                startActivity(new Intent(MainActivity.this, MotifyPwdActivity.class));
                AppConfig.currentLogin.isChange = true;

            }
        });
        dialog.show();
    }

    /**
     * Returns whether a user exists. A null intent turns it into a plain login gate, as
     * main_get_pkg uses it. Unlike openFileOrLogin it saves nothing, so after login the requested
     * screen does not open by itself.
     */
    private boolean startActivityIfLoggedIn(Intent intent) {
        if (AppConfig.currentLogin == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), CODE_TO_LOGIN);
            return false;
        } else if (intent != null) {
            startActivity(intent);
            return true;
        } else {
            return true;
        }
    }

    /**
     * Runs only with a user. On success the parsed user replaces currentLogin, and the home data
     * and automatic ad check run again. A failed request or a null parse result keeps the old
     * user.
     */
    private void refreshUserInfo() {
        if (AppConfig.currentLogin != null) {
            HttpClient.getInstance().request(this, "http://api.example/app/user/getNewData", new JsonResponseHandler<JSONObject>() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObject) {
                    BeanLogin user = BaseUtils.parseData(jsonObject, BeanLogin.class);
                    if (user != null) {
                        AppConfig.currentLogin = user;
                        refreshHomeData();
                        showAdIfNeeded();
                    }
                }

                @Override
                public void onFailed(int statusCode, Throwable throwable, JSONObject jsonObject) {

                }
            });
        }
    }

    private MenuFragment menuFragment;

    /**
     * menuFragment is null when the fragment lookup in addViewIntoContent finds nothing; the null
     * check makes the menu refresh optional.
     */
    private void refreshHomeData() {
        setData();
        if (menuFragment != null) {
            menuFragment.initData();
        }
    }

    /**
     * Handler for every id listed in the annotation; ids not listed never reach it.
     */
    @OnClick({R.id.main_top_close,
            R.id.main_person_entrance,
            R.id.main_print,
            R.id.main_library,
            R.id.main_scan,
            R.id.main_data,
            R.id.main_get_pkg,
            R.id.main_active,
            R.id.main_map_location,
            R.id.main_pkg_tip,
            R.id.marker_print,
            R.id.marker_info,
            R.id.marker_goto
    })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_top_close:
                mErrorContent.setVisibility(View.GONE);
                break;
            case R.id.main_person_entrance:
                TCAgent.onEvent(this, "main_personal_center");
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.main_scan:
                TCAgent.onEvent(this, "main_sweep");
                startActivity(new Intent(this, ActivitySwipOneSwip.class).putExtra(ActivitySwipOneSwip.KEY_TYPE, ActivitySwipOneSwip.TYPE_GET_SWIP));
                break;
            // Tapping the tip itself opens the pickup list, behind the same login gate.
            case R.id.main_pkg_tip:
                startActivityIfLoggedIn(new Intent(MainActivity.this, PickUpListActivity.class));
                break;
            // Toggles the pickup tip, but only for a logged-in user; otherwise login opens
            // instead.
            case R.id.main_get_pkg:
                TCAgent.onEvent(this, "main_pick_up");
                if (startActivityIfLoggedIn(null)) {
                    if (mPkgTips.getVisibility() == View.VISIBLE) {
                        hidePickupTip();
                    } else {
                        showPickupTip();
                    }
                }
                break;
            case R.id.main_active:
                TCAgent.onEvent(this, "main_notice");
                // Calls loadNoticeAd directly, bypassing the adShown check, so the notice can be
                // reopened any number of times.
                loadNoticeAd();
                break;
            case R.id.main_map_location:
                moveToCurrentLocation();
                break;
            case R.id.main_print:
                TCAgent.onEvent(this, "main_print");
                startActivityIfLoggedIn(new Intent(this, ChoosePrintFileActivity.class));
                break;
            case R.id.main_data:
                TCAgent.onEvent(this, "main_library");
                startActivityIfLoggedIn(new Intent(this, MyFileActivity.class));
                break;
            case R.id.main_library:
                TCAgent.onEvent(this, "library_index");
                startActivity(new Intent(this, LibraryMainActivity.class));
                break;
            case R.id.marker_info:
                // Details open only for type 0; type 1 and any other type ignore the tap.
                if (selectedMarkerInfo != null && selectedMarkerInfo.type == 0) {
                    startActivity(new Intent(this, PrintAddrDetailActivity.class)
                            .putExtra("print_id", selectedMarkerInfo.id));
                }
                break;
            case R.id.marker_goto:
                if (selectedMarkerInfo != null) {
                    startActivity(new Intent(this, MapRouteActivity.class)
                            .putExtra("lat", selectedMarkerInfo.latF)
                            .putExtra("lng", selectedMarkerInfo.lngF)
                            .putExtra("name", selectedMarkerInfo.name));
                }
                break;
            case R.id.marker_print:
                if (selectedMarkerInfo != null) {
                    // state is checked again even though selectMarker disables the button for
                    // non-zero states; the toast covers a tap that still arrives.
                    if (selectedMarkerInfo.state == 0) {
                        startActivityIfLoggedIn(new Intent(this, ChoosePrintFileActivity.class)
                                .putExtra("print_id", selectedMarkerInfo.id)
                                .putExtra("print_name", selectedMarkerInfo.name));
                    } else {
                        ToastUtils.showResToast(this, R.string.print_point_error);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The location icon is custom and its accuracy circle transparent. The built-in zoom and
     * location buttons are off; main_map_location and moveToCurrentLocation take their place.
     */
    private void initMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_current));
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);

        map.setMyLocationStyle(myLocationStyle);
        map.setLocationSource(this);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setMyLocationEnabled(true);
        map.setOnMarkerClickListener(this);
        map.setOnMapClickListener(this);
        map.setOnMapLoadedListener(this);
    }

    @ViewInject(R.id.main_map)
    private MapView mMapView;
    private AMap map;

    /**
     * Passed to StorageUtil.initStorage and matched in onRequestPermissionsResult to pick out that
     * permission request.
     */
    private final int requestCode = 100;

    /**
     * The map view's onCreate must run before getMap so the returned map is set up. lastLocation
     * is reset so a fix kept from an earlier instance is not used.
     */
    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        needHeader(false);
        addView(R.layout.activity_main);
        AppConfig.lastLocation = null;

        mMapView.onCreate(savedInstanceState);

        menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.main_menu_fragment);

        map = mMapView.getMap();
        initMap();

        // Blurred map background under the bottom bar, only when the device check passes
        if (DeviceUtils.getAvailableMemory(this) >= AppConfig.maxCacheBytes) {
            // The listener runs before each draw of the map view, so the bar's blurred background
            // is rebuilt from the current map; returning true lets each draw go ahead.
            mMapView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    saveMapSnapshot();
                    return true;
                }
            });
        }

        setupDrawerListener();

        StorageUtil.initStorage(this, requestCode);

        // Handles a file shared in the launching intent; later ones arrive through onNewIntent.
        handleIncomingIntent(getIntent());
    }

    /**
     * Bottom info panel; INVISIBLE means no marker is selected.
     */
    @ViewInject(R.id.main_marker_info)
    private View mMarkerView;

    /**
     * Set together in selectMarker and cleared together in hideMarkerInfo; the click handlers read
     * selectedMarkerInfo for the chosen point's id, position and name.
     */
    private Marker selectedMarker;
    private MarkerInfoBean selectedMarkerInfo;
    @ViewInject(R.id.drawer_layout)
    private DrawerLayout mDrawerLayout;

    /**
     * Beans attached in showStoreMarkers open the panel; other markers are ignored. Returning true
     * tells the map the click was handled.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Object markerObj = marker.getObject();
        if (markerObj instanceof MarkerInfoBean) {
            MarkerInfoBean markerInfo = (MarkerInfoBean) markerObj;
            selectMarker(marker, markerInfo);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.requestCode) {
            boolean hasDenied = false;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    hasDenied = true;
                }
            }
        }
    }

    @ViewInject(R.id.main_top_tip)
    public View mErrorContent;

    @ViewInject(R.id.main_active_img)
    private ImageView mActIcon;
    @ViewInject(R.id.main_active_point)
    private View mActivePoint;
    @ViewInject(R.id.main_person_point)
    private View mPersonPoint;

    @ViewInject(R.id.main_active)
    private View mActiveButton;
    /**
     * Bottom bar that receives the blurred map snapshot as its background.
     */
    @ViewInject(R.id.main_buttom_content)
    private View mLayoutButtom;

    /**
     * The current time in milliseconds is appended to the icon URL, so each call asks for a
     * distinct URL and does not reuse an image cached under an earlier one.
     */
    public void setData() {
        String actIconUrl = "http://image.example/upload/activity.png?time="
                + Calendar.getInstance().getTimeInMillis();
        ImageLoader.getInstance(this).display(actIconUrl, mActIcon, ImageOptions.create(106));

        if (AppConfig.currentLogin != null) {
            if (AppConfig.currentLogin.msgCnt > 0) {
                mPersonPoint.setVisibility(View.VISIBLE);
            } else {
                mPersonPoint.setVisibility(View.GONE);
            }

            // setData runs on every refreshHomeData, so while isChange stays false the dialog can
            // come up again on each refresh.
            if (!AppConfig.currentLogin.isChange) {
                showSetPasswordDialog();
            }
            setActiveButtonState(AppConfig.currentLogin.adCnt, AppConfig.currentLogin.hasNewAd);
            // A logged-in user's stores come from the login object; the other path loads them
            // through loadMainData.
            showStoreMarkers(AppConfig.currentLogin.stores);

        } else {
            mActivePoint.setVisibility(View.GONE);
            mPersonPoint.setVisibility(View.GONE);
            loadMainData();
        }
    }

    @ViewInject(R.id.main_pkg_tip)
    private TextView mPkgTips;

    /**
     * Uses itemNumber, or 0 without a user. The tip slides in from the right only when it is GONE.
     * onResume calls this on every resume, so the tip reappears each time the screen returns.
     */
    private void showPickupTip() {
        mPkgTips.setText(Html
                .fromHtml(getString(R.string.need_to_get_pgk, AppConfig.currentLogin == null ? 0 : AppConfig.currentLogin.itemNumber)));
        if (mPkgTips.getVisibility() == View.GONE) {
            TranslateAnimation localTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f);
            localTranslateAnimation.setDuration(300);
            mPkgTips.startAnimation(localTranslateAnimation);
            localTranslateAnimation.setFillAfter(true);
            mPkgTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Visibility changes to GONE only when the 300 ms slide-out ends, so main_get_pkg reads the
     * tip as VISIBLE until then.
     */
    private void hidePickupTip() {
        TranslateAnimation localTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        localTranslateAnimation.setDuration(300);
        localTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPkgTips.setVisibility(View.GONE);
            }
        });
        localTranslateAnimation.setFillAfter(true);
        mPkgTips.startAnimation(localTranslateAnimation);
    }

    /**
     * Does nothing before the first location fix. It recentres without changing the zoom.
     */
    private void moveToCurrentLocation() {
        if (AppConfig.lastLocation != null) {
            map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(AppConfig.lastLocation.getLatitude(),
                    AppConfig.lastLocation.getLongitude())));
        }
    }

    /**
     * Home data for a visitor who is not logged in. The whole response is parsed with Gson into
     * BaseReponse<MainNotLoginBean>. The new-ad point is forced off, and the server's popup flag
     * decides whether the automatic ad check runs.
     */
    private void loadMainData() {
        HttpClient.getInstance().request(this, "http://api.example/app/main", new JsonResponseHandler<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                try {
                    Type type = new TypeToken<BaseReponse<MainNotLoginBean>>() {
                    }.getType();
                    BaseReponse<MainNotLoginBean> response = new Gson().fromJson(jsonObject.toString(), type);

                    if (response != null && response.data != null) {
                        setActiveButtonState(response.data.adCnt, false);
                        showStoreMarkers(response.data.stores);
                        if (response.data.popup) {
                            showAdIfNeeded();
                        }
                    }
                } catch (Exception e) {
                    // Any parse error is printed and the screen keeps its previous state; onFailed
                    // likewise changes nothing.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int statusCode, Throwable throwable, JSONObject jsonObject) {

            }
        });
    }

    private void loadNoticeAd() {
        showProgress(true, true);
        // Marked before the request, so a failed load still counts as shown for showAdIfNeeded.
        adShown = true;
        HttpClient.getInstance().request(this, "http://api.example/app/printService/readAd", new JsonResponseHandler<JSONObject>() {

            @Override
            public void onFailed(int statusCode, Throwable throwable, JSONObject jsonObject) {
                closeProgress();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                closeProgress();
                // The banner dialog opens only when the response holds a non-empty "list" array;
                // an empty list just closes the progress.
                if (jsonObject != null && jsonObject.optJSONArray("list") != null
                        && jsonObject.optJSONArray("list").length() > 0) {
                    new BannerDialog(MainActivity.this, jsonObject).show();
                }
                // For a logged-in user the new-ad flag is cleared in the local login object and
                // the point is hidden at once.
                if (AppConfig.currentLogin != null) {
                    AppConfig.currentLogin.hasNewAd = false;
                    setActiveButtonState(AppConfig.currentLogin.adCnt, AppConfig.currentLogin.hasNewAd);
                }
            }
        });
    }

    /**
     * The map view's drawing cache is handed to BlurUtil, which puts a blurred version behind the
     * bottom bar.
     */
    private void saveMapSnapshot() {
        mMapView.buildDrawingCache();
        Bitmap bm = mMapView.getDrawingCache();
        BlurUtil.applyBlurBackground(this, bm, mLayoutButtom);
    }

    private void dismissMarkerInfo() {
        hideMarkerInfo(true);
    }

    /**
     * Fixes are ignored until activate has supplied the map's listener. Each fix is stored in
     * AppConfig.lastLocation, passed to the map's location layer, and recentres the map at zoom
     * 17, so the camera follows every update.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (locationListener != null && aMapLocation != null) {
            AppConfig.lastLocation = aMapLocation;
            locationListener.onLocationChanged(aMapLocation);
            moveToCurrentLocation();
            map.moveCamera(CameraUpdateFactory.zoomTo(17));
        }
    }

    /**
     * A tap on the map closes the info panel with its slide-down animation.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        dismissMarkerInfo();
    }

    /**
     * Confirming calls clearExit and then finish; cancelling only closes the dialog.
     */
    private void showExitDialog() {
        final NormalDialog dialog = new NormalDialog(this, R.string.exit_tip, R.string.exit_title);
        dialog.setNegativeButton(R.string.cancel, new NormalDialog.DialogOnClickListener() {

            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.sure, new NormalDialog.DialogOnClickListener() {

            @Override
            public void onClick() {
                dialog.dismiss();
                clearExit();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Back closes an open left drawer, otherwise it opens the exit dialog. It is always consumed,
     * so the screen finishes only through that dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.closeDrawers();
            } else {
                showExitDialog();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private OnLocationChangedListener locationListener;
    private LocationManagerProxy locationManager;

    /**
     * Keeps the map's listener for onLocationChanged and creates the location manager on first
     * use. Both branches make the same network location request, with this activity as the
     * receiver.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        locationListener = listener;
        if (locationManager == null) {
            locationManager = LocationManagerProxy.getInstance(this);

        locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1, -1, this);
    } else {
        locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1, -1, this);
    }


}

    /**
     * Stops updates and destroys the manager, then nulls it so the next activate builds a new one.
     * locationListener is kept, so onResume can pass it back to activate.
     */
    @Override
    public void deactivate() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destroy();
        }
        locationManager = null;
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * The map view gets its resume callback. After the first resume, user data is reloaded and
     * location updates restart, since onPause stopped them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        if (!isFirstResume) {
            refreshUserInfo();
            activate(locationListener);
        }
        isFirstResume = false;
        showPickupTip();
    }

    /**
     * The panel hides without animation, the map pauses and location updates stop; onResume
     * restarts them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideMarkerInfo(false);
        mMapView.onPause();
        deactivate();
    }

    /**
     * The map view saves its state into the same bundle as the activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * AppConfig.lastLocation is cleared so a later screen does not see this instance's fix.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        AppConfig.lastLocation = null;
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * setIntent is not called here, so getIntent() still returns the launching intent; only
     * handleIncomingIntent sees the new one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawers();
        }

        handleIncomingIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK matters. A cancelled login keeps pendingIntent, so it may open after a
        // later successful login.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_TO_LOGIN:
                    if (pendingIntent != null) {
                        // A user now exists, so openFileOrLogin starts MyFileActivity and clears
                        // pendingIntent.
                        openFileOrLogin(pendingIntent);
                    }
                    refreshHomeData();
                    break;
            }
        }
    }

    /**
     * The first home data load happens here, after the map has loaded, so showStoreMarkers has a
     * ready map. The push payload in PUSH_HANDLE_KEY is then parsed as JSON and handed to
     * IntentLauncher; malformed JSON is printed and skipped.
     */
    @Override
    public void onMapLoaded() {
        refreshHomeData();
        Intent intent = getIntent();
        if (intent != null) {
            String handleKey = intent.getStringExtra(PUSH_HANDLE_KEY);
            if (!TextUtils.isEmpty(handleKey)) {
                try {
                    JSONObject jsonObject = new JSONObject(handleKey);
                    IntentLauncher.launchFromJson(this, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
