/*
 * Drives the startup screen through privacy consent, a first-launch guide, permission and location
 * requests, an update check and a timed splash ad, then hands off to MainActivity.
 * addViewIntoContent either shows the consent dialog or calls startAppFlow directly; startAppFlow
 * asks for permissions and starts a single location request. On later launches the location fix
 * triggers checkUpdate, whose result passes through handleUpdate to loadSplashAd and showSplashAd.
 * A failure along that chain moves to the next step or falls back to enterMainActivity. On the
 * first launch the chain stops after the location fix, and the last guide page is the way in.
 */
package com.welnotia.print.login;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.inject.ViewUtils;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.image.ImageLoadError;
import com.welnotia.print.image.ImageLoadListener;
import com.welnotia.print.image.ImageLoader;
import com.welnotia.print.process.AdBannerHelper;
import com.welnotia.print.util.AgreementSpanUtils;
import com.welnotia.print.util.DeviceUtils;
import com.welnotia.print.util.PrefsUtils;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.main.MainActivity;
import com.welnotia.print.push.DownloadFileService;
import com.welnotia.print.push.SuperPushReceiver;
import com.welnotia.print.web.IntentLauncher;
import com.welnotia.print.widget.NormalDialog;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity finishes itself only in three cases: after starting MainActivity, when the privacy
 * terms are rejected, or when a forced update starts downloading.
 */
public class GuidActivity extends BaseActivity {
    @ViewInject(R.id.splash_image)
    private ImageView mAdView;
    @ViewInject(R.id.splash_image_pass)
    private TextView mAdPass;
    @ViewInject(R.id.normal_splash)
    private View mNormalPage;
    @ViewInject(R.id.pager_guid)
    private ViewPager mPager;

    /**
     * Intent that launched this activity, or an empty one, later retargeted at MainActivity so
     * that its extras go along. It is assigned at the end of startAppFlow and must be non-null
     * before enterMainActivity runs.
     */
    private Intent launchIntent;
    private PrefsUtils settings;
    /**
     * Read from prefs under AppConfig.deviceId with a default of true; it stays true for the whole
     * first session even after the stored flag is cleared.
     */
    private boolean isFirstLaunch;
    /**
     * Read from prefs under AppConfig.agreementKey with a default of true; it stays true until the
     * user accepts the consent dialog.
     */
    private boolean needsPrivacyConsent;

    /**
     * Number of seconds the splash ad stays up; the same value also serves as the Handler message
     * code for the countdown.
     */
    private static final int totalAdSeconds = 3;
    private int remainingSeconds = totalAdSeconds;
    /**
     * Each message decrements remainingSeconds and reposts itself one second later. Starting from
     * 3, the label reads 2, 1 and 0 at one-second steps, and the fourth message, at about three
     * seconds, enters MainActivity.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case totalAdSeconds:
                    if (remainingSeconds > 0) {
                        remainingSeconds--;
                        countdownHandler.sendEmptyMessageDelayed(totalAdSeconds, 1000);
                        mAdPass.setText(ResourceUtils.getFormattedString(R.string.pass_and_second, remainingSeconds + ""));
                    } else {
                        countdownHandler.removeMessages(totalAdSeconds);
                        // Resetting the counter to the full value lets a later countdown start
                        // again from 3.
                        remainingSeconds = totalAdSeconds;
                        enterMainActivity(null);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Runs once consent exists. It sets up the first-launch extras, SDKs, permissions and location
     * in that order, then captures the launch intent.
     */
    private void startAppFlow() {
        if (isFirstLaunch) {
            showGuidPages();
            createShortcut();
            // Clearing the stored flag affects later runs only; isFirstLaunch keeps its true value
            // now, which stops the location callback from starting the update check.
            settings.putBoolean(AppConfig.deviceId, false);
        }
        // The SDKs are initialised here, so their set-up happens only after consent is given or
        // was already stored.
        initSdks();

        // From API 23 permissions are granted at runtime, so the request result decides when
        // channelId is read and location starts; older versions do both at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(this, 101, GuidActivity.this.getApplication());
        } else {
            AppConfig.channelId = DeviceUtils.getChannelId(getApplicationContext());//获取channelId
            startLocation();
        }
        // enterMainActivity reads launchIntent, so nothing may reach it before this assignment.
        launchIntent = getIntent();
        if (launchIntent == null) {
            launchIntent = new Intent();
        }
    }

    /**
     * Permissions still missing at the last check. The list is static, so it is shared across
     * instances and rebuilt on each call.
     */
    public static List<String> mPermissionList = new ArrayList<>();
    //权限申请
    public static String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Collects the permissions not yet granted. If any remain, a prompt is shown and
     * onRequestPermissionsResult continues the flow; otherwise channelId is read and location
     * starts at once. context is cast to BaseActivity for the request, so it must be one.
     */
    private void requestPermissions(final Context context, int request_code, final Context applicationContext) {
        mPermissionList.clear();

        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            } else {
                // When phone-state permission is already granted, channelId can be read before any
                // prompt appears.
                if (permissions[i] == Manifest.permission.READ_PHONE_STATE)
                    AppConfig.channelId = DeviceUtils.getChannelId(applicationContext);
            }
        }

        if (mPermissionList.size() > 0) {
            // The whole permissions array is requested, not just mPermissionList, so the results
            // arrive in array order: location at index 0 and phone state at index 1.
            ActivityCompat.requestPermissions((BaseActivity) context, permissions, request_code);
        } else {
            //说明权限都已经通过，可以做你想做的事情去
            AppConfig.channelId = DeviceUtils.getChannelId(applicationContext);//获取channelId 
            startLocation();
        }
    }

    /**
     * Handles the answer to request 101. channelId is read when everything is granted, or when
     * only the second entry, phone state, is granted. Example: results {DENIED, GRANTED} read it,
     * while {GRANTED, DENIED} do not. Location starts in every case, so a denial does not stop
     * startup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean hasPermissionDismiss = false;//有权限没有通过
        if (requestCode == 101) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            if (hasPermissionDismiss) {//如果有没有被允许的权限
                if (grantResults.length == 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                    AppConfig.channelId = DeviceUtils.getChannelId(getApplicationContext());
            } else {
                AppConfig.channelId = DeviceUtils.getChannelId(getApplicationContext());//获取channelId 
            }
            startLocation();
        } else {
            // Other request codes go to the base class unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens MainActivity after trying auto-login. Every outcome starts MainActivity with
     * FLAG_ACTIVITY_NEW_TASK, then runs callback, then finishes this activity.
     */
    private void enterMainActivity(final FinishCallback callback) {
        if (!LoginService.autoLogin(GuidActivity.this, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Object response) {
                handleSuccess(statusCode, (JSONObject) response);
            }

            @Override
            public void onFailed(int statusCode, Throwable error, Object response) {
                handleFailure(statusCode, error, (JSONObject) response);
            }

            public void handleSuccess(int statusCode, JSONObject response) {
                BeanLogin bean = BaseUtils.parseData(response, BeanLogin.class);
                // A null bean only triggers the no-network toast; it is still stored in
                // currentLogin and MainActivity still opens.
                if (bean == null) {
                    ToastUtils.showResToast(GuidActivity.this, R.string.header_text_no_net_tip);
                }
                AppConfig.currentLogin = bean;
                // Push registration happens only on the success path of auto-login.
                SuperPushReceiver.initRegistration(GuidActivity.this);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent.setClass(GuidActivity.this, MainActivity.class));
                // callback runs after startActivity, so anything it launches is started after
                // MainActivity.
                if (callback != null) {
                    callback.onFinished();
                }
                finish();
            }

            public void handleFailure(int statusCode, Throwable error, JSONObject response) {
                ToastUtils.showToast(GuidActivity.this, BaseUtils.getErrorMessage(response));
                // A failed login clears currentLogin, so MainActivity opens with no current login.
                AppConfig.currentLogin = null;
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent.setClass(GuidActivity.this, MainActivity.class));
                if (callback != null) {
                    callback.onFinished();
                }
                finish();
            }

        })) {
            // A false return from autoLogin lands here and opens MainActivity immediately, without
            // waiting for a response.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent.setClass(GuidActivity.this, MainActivity.class));
            if (callback != null) {
                callback.onFinished();
            }
            finish();
        }
    }

    /**
     * Shows a non-cancellable update dialog when the server reports a new version, and otherwise
     * moves straight on to the splash ad. A forced update gets no later button, and choosing
     * update finishes this activity once the download service starts. A non-forced update
     * continues to the ad whichever button is chosen.
     */
    private void handleUpdate(final UpdateBean updateBean) {
        if (updateBean != null && updateBean.hasUpdate) {
            final NormalDialog dialog = new NormalDialog(this, updateBean.updateDescription, getString(R.string.update) + updateBean.newVersion);
            dialog.setMsgAlign(Gravity.TOP | Gravity.LEFT);
            dialog.setCancellable(false);
            if (!updateBean.isForce) {
                dialog.setNegativeButton(R.string.update_dialog_later, new NormalDialog.DialogOnClickListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                        loadSplashAd();
                    }
                });
            }
            dialog.setPositiveButton(R.string.update_dialog_now, new NormalDialog.DialogOnClickListener() {

                @Override
                public void onClick() {
                    dialog.dismiss();
                    // 开启service线程并且下载文件
                    Intent intent = new Intent(GuidActivity.this, DownloadFileService.class);
                    intent.putExtra("download_url", updateBean.downloadUrl);
                    GuidActivity.this.startService(intent);
                    if (updateBean.isForce) {
                        finish();
                    } else {
                        loadSplashAd();
                    }
                }
            });
            dialog.show();
        } else {
            loadSplashAd();
        }
    }

    /**
     * Shows the ad image with a skip label and a countdown. A null ad, an empty img field or a
     * failed image load goes straight to MainActivity instead.
     */
    private void showSplashAd(final JSONObject adObject) {
        if (adObject == null || TextUtils.isEmpty(adObject.optString("img"))) {
            enterMainActivity(null);
            return;
        }
        ImageLoader.getInstance(this).loadImage(adObject.optString("img"), new ImageLoadListener() {

            @Override
            public void onLoadingStarted(String uri, View view) {
            }

            @Override
            public void onLoadingFailed(String uri, View view, ImageLoadError failReason) {
                enterMainActivity(null);
            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                mAdView.setImageBitmap(bitmap);
                // Tapping the ad stops the countdown and enters MainActivity. It passes a callback
                // that opens the ad's target from its JSON once MainActivity has been started.
                mAdView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        countdownHandler.removeMessages(totalAdSeconds);
                        enterMainActivity(new FinishCallback() {
                            @Override
                            public void onFinished() {
                                IntentLauncher.launchFromJson(GuidActivity.this, adObject);
                            }
                        });
                    }
                });
                mAdPass.setVisibility(View.VISIBLE);
                // The label first shows the full 3 seconds; the first handler message replaces it
                // with 2 at once.
                mAdPass.setText(ResourceUtils.getFormattedString(R.string.pass_and_second, totalAdSeconds + ""));
                mAdPass.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removing pending messages before leaving keeps the timer from calling
                        // enterMainActivity a second time.
                        countdownHandler.removeMessages(totalAdSeconds);
                        enterMainActivity(null);
                    }
                });
                // Starts the countdown with no delay.
                countdownHandler.sendEmptyMessage(totalAdSeconds);
            }

            @Override
            public void onLoadingCancelled(String uri, View view) {
            }
        });
    }

    /**
     * Hides the plain splash and pages through the three guide images. On first launch the
     * location callback skips the update check, so tapping the last image is what moves on.
     */
    private void showGuidPages() {
        mNormalPage.setVisibility(View.GONE);
        mPager.setVisibility(View.VISIBLE);
        mPager.setAdapter(new GuidPagerAdapter(new int[]{
                R.drawable.guid1, R.drawable.guid2, R.drawable.guid3}, this));
    }

    /**
     * Asks the launcher, through the INSTALL_SHORTCUT broadcast, for a home-screen shortcut to
     * this activity, built from the package and local class name. Setting duplicate to false asks
     * the launcher not to add a second copy. The method then stores create_short_cut as true in
     * prefs.
     */
    private void createShortcut() {
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        intent.putExtra("duplicate", false);

        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launcherIntent.setComponent(new ComponentName(getPackageName(), getPackageName() + "." + getLocalClassName()));
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);

        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        sendBroadcast(intent);

        settings.putBoolean("create_short_cut", true);
    }

    /**
     * Requests network location from the AMap SDK and treats the first fix as final. The fix is
     * kept in AppConfig.lastLocation and, except on first launch, starts the update check.
     */
    private void startLocation() {
        final LocationManagerProxy locationManager = LocationManagerProxy.getInstance(this);
        locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1, -1, new AMapLocationListener() {

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onLocationChanged(AMapLocation location) {
                // Unregistering and destroying the manager on the first fix makes this a one-shot
                // request, so the update check is triggered once.
                locationManager.removeUpdates(this);
                locationManager.destroy();
                AppConfig.lastLocation = location;
                if (!isFirstLaunch) {
                    checkUpdate();
                }
            }

            // The android.location variant is left empty; only the AMapLocation callback moves
            // startup forward.
            @Override
            public void onLocationChanged(Location location) {
            }
        });
    }

    /**
     * Asks the server whether a newer version exists. Any failure passes null to handleUpdate,
     * which skips the dialog and goes to the splash ad.
     */
    private void checkUpdate() {
        HttpClient.getInstance().get(this, "https://apiv21.service.example/app/hasNew", new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Object response) {
                handleSuccess(statusCode, (JSONObject) response);
            }

            @Override
            public void onFailed(int statusCode, Throwable error, Object response) {
                handleFailure(statusCode, error, (JSONObject) response);
            }

            public void handleSuccess(int statusCode, JSONObject response) {
                // If parsing yields null, handleUpdate treats it as no update.
                UpdateBean bean = BaseUtils.parseData(response, UpdateBean.class);
                handleUpdate(bean);
            }

            public void handleFailure(int statusCode, Throwable error, JSONObject response) {
                handleUpdate(null);
            }
        });
    }

    /**
     * Shows the non-cancellable consent dialog with text built by AgreementSpanUtils. Reject calls
     * clearExit and finishes the activity. Agree stores false under agreementKey, so later
     * launches skip the dialog, then starts the normal flow.
     */
    private void showPrivacyDialog() {
        final NormalDialog dialog = new NormalDialog(this, AgreementSpanUtils.buildAgreementSpan("      \u611f\u8c22\u60a8\u4fe1\u4efb\u5e76\u4e0b\u8f7d\u4f7f\u7528\u8d85\u7ea7\u5feb\u5370APP\u3002\r\n      \u6211\u4eec\u6df1\u77e5\u4e2a\u4eba\u4fe1\u606f\u5bf9\u60a8\u7684\u91cd\u8981\u6027\uff0c\u4e00\u76f4\u91c7\u53d6\u4e25\u683c\u7684\u5b89\u5168\u4fdd\u62a4\u63aa\u65bd\u6765\u4fdd\u969c\u60a8\u7684\u4e2a\u4eba\u4fe1\u606f\u5b89\u5168\u3002\u672a\u7ecf\u60a8\u7684\u6388\u6743\uff0c\u6211\u4eec\u4e0d\u4f1a\u5411\u4efb\u4f55\u7b2c\u4e09\u65b9\u63d0\u4f9b\u60a8\u7684\u4e2a\u4eba\u4fe1\u606f\u3002\u60a8\u5728\u4f7f\u7528\u8d85\u7ea7\u5feb\u5370APP\u65f6\uff0c\u6211\u4eec\u9700\u8981\u60a8\u6388\u6743\u4ee5\u4e0b\u4fe1\u606f\u548c\u6743\u9650\uff1a\u8bbe\u5907\u4fe1\u606f\uff0c\u786e\u5b9a\u8bbe\u5907ID\u7b49\u4fe1\u606f\uff0c\u4ee5\u4fdd\u969c\u8d26\u53f7\u767b\u5f55\u7684\u5b89\u5168\u6027\u3002\u6211\u4eec\u8fd8\u9700\u8981\u83b7\u53d6\u60a8\u7684\u4f4d\u7f6e\u4fe1\u606f\uff0c\u65b9\u4fbf\u60a8\u9700\u8981\u6587\u5370\u7684\u65f6\u5019\u66f4\u5feb\u7684\u53d1\u73b0\u5468\u56f4\u5730\u8d85\u7ea7\u5feb\u5370\u8bbe\u5907\uff0c\u540c\u65f6\u8fd8\u9700\u8981\u8bbf\u95ee\u5b58\u50a8\u8bbe\u5907\uff0c\u65b9\u4fbf\u60a8\u627e\u5230\u6587\u6863\u5728\u8d85\u7ea7\u5feb\u5370\u8bbe\u5907\u4e0a\u6587\u5370\uff0c\u6211\u4eec\u8fd8\u9700\u8981\u4f7f\u7528\u60a8\u7684\u6444\u50cf\u5934\u6743\u9650\uff0c\u65b9\u4fbf\u6253\u5370\u60a8\u62cd\u7167\u6587\u5370\u3002\u5982\u679c\u60a8\u4e0d\u540c\u610f\u76f8\u5173\u6388\u6743\uff0c\u4ee5\u4e0a\u670d\u52a1\u6709\u53ef\u80fd\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\u3002\r\n      \u8bf7\u60a8\u5728\u4f7f\u7528\u8d85\u7ea7\u5feb\u5370APP\u524d\u8ba4\u771f\u9605\u8bfb\u8d85\u7ea7\u5feb\u5370\u300a\u670d\u52a1\u534f\u8bae\u300b\u548c\u300a\u9690\u79c1\u653f\u7b56\u300b\uff0c\u5e76\u786e\u8ba4\u662f\u5426\u540c\u610f\uff0c\u5982\u60a8\u540c\u610f\uff0c\u8bf7\u70b9\u51fb\u201c\u540c\u610f\u201d\u5f00\u59cb\u63a5\u53d7\u8d85\u7ea7\u5feb\u5370\u7684\u670d\u52a1\u3002"), R.string.promiss_title);
        dialog.setCancellable(false);
        dialog.setMsgAlign(Gravity.TOP | Gravity.LEFT);
        dialog.setNegativeButton(R.string.reject, new NormalDialog.DialogOnClickListener() {

            @Override
            public void onClick() {
                dialog.dismiss();
                GuidActivity.clearExit();
                GuidActivity.this.finish();
            }
        });
        dialog.setPositiveButton(R.string.agree, new NormalDialog.DialogOnClickListener() {

            @Override
            public void onClick() {
                dialog.dismiss();
                settings.putBoolean(AppConfig.agreementKey, false);
                startAppFlow();
            }
        });
        dialog.show();
        TextView msgTv = dialog.getmMessageNoTitle(true);
        // LinkMovementMethod makes the clickable spans in the message respond to taps.
        msgTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        needHeader(false);
        addView(R.layout.activity_guid);
        // Injection must come before any use of mAdView, mAdPass, mNormalPage or mPager.
        ViewUtils.injectAll(this);
        settings = PrefsUtils.getInstance();
        isFirstLaunch = settings.getBoolean(AppConfig.deviceId, true);
        needsPrivacyConsent = settings.getBoolean(AppConfig.agreementKey, true);
        if (needsPrivacyConsent) {
            showPrivacyDialog();
        } else {
            startAppFlow();
        }
    }

    /**
     * Shows one full-screen image per drawable id. Each page's key object is the ImageView itself,
     * which is why isViewFromObject compares by identity.
     */
    class GuidPagerAdapter extends PagerAdapter {

        private int[] resIds;

        private Context context;

        public GuidPagerAdapter(int[] resIds, Context context) {
            this.resIds = resIds;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null id array gives zero pages.
            return resIds == null ? 0 : resIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageResource(resIds[position]);
            // With three images, position 2 is the last and is the only page that gets a click
            // listener into MainActivity.
            if (position == (resIds.length - 1)) {
                image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        enterMainActivity(null);
                    }
                });
            }
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null && object instanceof View) {
                container.removeView((View) object);
            }
        }
    }

    /**
     * Fetches ads through AdBannerHelper and shows only the first entry. A failed request or an
     * empty list goes straight to MainActivity.
     */
    private void loadSplashAd() {
        AdBannerHelper.loadAd(this, 21, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Object response) {
                handleSuccess(statusCode, (JSONObject) response);
            }

            @Override
            public void onFailed(int statusCode, Throwable error, Object response) {
                enterMainActivity(null);
            }

            public void handleSuccess(int statusCode, JSONObject response) {
                JSONArray ads = AdBannerHelper.getList(response);
                if (ads != null && ads.length() > 0) {
                    showSplashAd(ads.optJSONObject(0));
                } else {
                    enterMainActivity(null);
                }
            }
        });
    }

    /**
     * Turns off TCAgent log output before init and its uncaught-exception reporting after, then
     * initialises ShareSDK.
     */
    private void initSdks() {
        TCAgent.LOG_ON = false;
        TCAgent.init(this);
        TCAgent.setReportUncaughtExceptions(false);
        com.mob.tools.log.c.a();
        ShareSDK.initSDK(this);
    }

    /**
     * Runs after MainActivity has been started and before this activity finishes.
     */
    private interface FinishCallback {
        void onFinished();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
