/*
 * Shows a web page in a WebView, either from a URL passed in the launching intent or, when only a
 * type is given, from a URL fetched from the server first. A token and the screen size are
 * appended before loading. Links clicked in the page load in place and are pushed onto urlHistory,
 * which back presses pop until the screen finishes. Page scripts call in through a JavaScript
 * bridge that hands work to a main-thread Handler for sharing, opening a native screen or closing.
 * File inputs open a chooser that mixes gallery picking with camera capture, and a TAG_REFRESH
 * broadcast reruns the whole setup.
 */
package com.welnotia.print.web;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.util.StorageUtil;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.share.PropertyBean;
import com.welnotia.print.share.ShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {

    /**
     * Request code that ties the chooser result in onActivityResult to the pending
     * filePathCallback.
     */
    private final int fileChooserRequestCode = 502;


    /**
     * Broadcast action that makes a live instance rerun initPage. The receiver is registered in
     * addViewIntoContent and unregistered in onDestroy.
     */
    public static final String TAG_REFRESH = "tag_refresh";
    /**
     * Intent extra keys read by initPage: the page URL, the page type used when no URL is given,
     * and the extra ID sent as "para" in the H5 lookup.
     */
    public static String URL_KEY = "urlKey";
    public static String TYPE_KEY = "typeKey";
    public static String EXTRA_ID = "extraIdKey";


    /**
     * URLs reached by in-page navigation, newest last. Reload uses the last entry and back presses
     * remove it. The list is created in initPage and set to null in onDestroy.
     */
    private List<String> urlHistory;
    @ViewInject(R.id.web_progress)
    private ProgressBar mProgressBar;
    @ViewInject(R.id.web)
    private WebView mWeb;
    private int pageType;
    /**
     * Replaced by the server result in loadH5Page and by the form with appended parameters in
     * loadPage; isPageHost compares hosts against it.
     */
    private String pageUrl;
    private String extraId;

    /**
     * Holds at most one pending upload callback. It is non-null while a chooser is open, so
     * further requests are dropped until onActivityResult clears it.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Capture file path without an extension, set in startFileChooser. createOutputUri adds .jpg
     * or .mp4 to it, and onActivityResult reads it back.
     */
    private String outputPath;

    private WebViewRefreshReceiver refreshReceiver;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_webview);
        IntentFilter filter = new IntentFilter(TAG_REFRESH);
        refreshReceiver = new WebViewRefreshReceiver();
        // The receiver is registered before the first load so that a refresh broadcast can rerun
        // initPage on this same instance.
        registerReceiver(refreshReceiver, filter);
        initPage();
    }

    /**
     * Runs both on creation and on every refresh broadcast. It resets urlHistory, reapplies the
     * WebView settings and bridge, and reloads from the intent extras, so a refresh discards the
     * in-page history.
     */
    private void initPage() {
        urlHistory = new ArrayList<>();
        configureWebView();

        addJsInterface();

        Intent intent = getIntent();
        if (intent != null) {
            // A missing type gives 0, which loadPage treats as having no type.
            pageType = intent.getIntExtra(TYPE_KEY, 0);
            pageUrl = intent.getStringExtra(URL_KEY);
            extraId = intent.getStringExtra(EXTRA_ID);
            // 加载H5 页面
            loadPage(false);
        } else {
            // Without an intent there is nothing to load, so the failure view is shown.
            showLoadFailed();
        }
    }

    /**
     * Asks the server for the page URL that matches the type and extraId, then loads it. On
     * failure, the retry button repeats this same request with the same type.
     */
    private void loadH5Page(final int type) {
        setTitle(R.string.loading);
        showProgress(false, true);
        RequestParams params = new RequestParams();
        params.put("para", extraId);
        params.put("type", type);
        HttpClient.getInstance().request(this, "https://api.printshop.example/app/h5", params, new JsonResponseHandler<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                closeProgress();
                // The "data" string from the reply becomes pageUrl and goes through loadPage,
                // which appends the token parameters.
                pageUrl = json.optString("data");
                loadPage(false);
            }

            @Override
            public void onFailed(int statusCode, Throwable t, JSONObject json) {
                setTitle(R.string.base_load_failed_title);
                showFailedView(new OnRetryListener() {
                    @Override
                    public void onRetry() {
                        loadH5Page(type);
                    }
                });
            }
        });
    }

    /**
     * Picks what to load in priority order: with reload, the last history URL; otherwise pageUrl
     * with auth parameters; otherwise an H5 lookup if pageType is positive; otherwise the failure
     * view. Example: reload with history [a, b] loads b, and reload with an empty history falls
     * through to pageUrl.
     */
    private void loadPage(boolean reload) {
        if (reload && urlHistory.size() > 0) {
            mWeb.loadUrl(urlHistory.get(urlHistory.size() - 1));
        } else if (!TextUtils.isEmpty(pageUrl)) {
            // The stored pageUrl keeps the appended form, and isPageHost later compares hosts
            // against it.
            pageUrl = appendAuthParams(pageUrl);
            mWeb.loadUrl(pageUrl);
        } else if (pageType > 0) {
            loadH5Page(pageType);
        } else {
            showLoadFailed();
        }
    }

    private String appendAuthParams(String url) {
        String tempUrl = url;
        if (tempUrl.contains("?")) {
            tempUrl += "&token=" + HttpClient.getInstance().getValue("token") + "&w=" + ResourceUtils.getScreenWidth() + "&h=" + ResourceUtils.getScreenHeight();
        } else {
            tempUrl += "?token=" + HttpClient.getInstance().getValue("token") + "&w=" + ResourceUtils.getScreenWidth() + "&h=" + ResourceUtils.getScreenHeight();
        }
        if (!url.contains("http://") && !url.contains("https://")) {
            tempUrl = "https://" + tempUrl;
        }
        return tempUrl;
    }

    /** Whether url is on the host of the page this screen was opened with. */
    private boolean isPageHost(String url) {
        // A null url or a null pageUrl gives false. Hosts must match exactly, so a subdomain of
        // the page host does not count.
        return url != null && pageUrl != null && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(pageUrl).getHost());
    }

    /**
     * Clears the WebView content and its back history before showing the failure view, so a later
     * back press finishes the screen. Retry reloads the last history URL or, if there is none,
     * goes through the other branches of loadPage.
     */
    private void showLoadFailed() {
        setTitle(R.string.base_load_failed_title);

        mWeb.clearView();
        mWeb.clearHistory();

        showFailedView(new OnRetryListener() {
            @Override
            public void onRetry() {
                loadPage(true);
            }
        });
    }

    /**
     * Inner receiver bound to this activity instance. onReceive runs on the main thread, so it can
     * touch the WebView directly.
     */
    public class WebViewRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            initPage();
        }
    }

    /**
     * A timestamped base path is set before the chooser is built, because the capture intents
     * built there take their output files from outputPath.
     */
    private void startFileChooser(String acceptType) {
        outputPath = StorageUtil.getImagesPath() + File.separator + System.currentTimeMillis();
        startActivityForResult(createChooserIntent(acceptType), fileChooserRequestCode);
    }

    /**
     * Pairs a gallery GET_CONTENT intent filtered by acceptType with camera intents offered as
     * extra initial choices. A null or empty type offers both image and video capture and lets the
     * gallery return any type. An image/ or video/ type offers only the matching capture, and any
     * other type offers no capture.
     */
    private Intent createChooserIntent(String acceptType) {
        final List<Intent> cameraIntents = new ArrayList<Intent>();

        if (acceptType == null || acceptType.equals("")) {
            acceptType = "*/*";
            cameraIntents.addAll(buildImageCaptureIntents("image/*"));
            cameraIntents.addAll(buildVideoCaptureIntents("video/*"));
        } else if (acceptType.startsWith("image/")) {
            cameraIntents.addAll(buildImageCaptureIntents(acceptType));
        } else if (acceptType.startsWith("video/")) {
            cameraIntents.addAll(buildVideoCaptureIntents(acceptType));
        }

        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType(acceptType);

        final Intent chooserIntent = Intent.createChooser(galleryIntent, "");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));
        return chooserIntent;
    }

    private Uri createOutputUri(String acceptType) {
        // Creates the parent folder if needed, then adds an extension to outputPath in place
        // according to the type.
        File sdcardDir = new File(outputPath).getParentFile();
        if (!sdcardDir.exists()) sdcardDir.mkdirs();

        if (acceptType.startsWith("image/")) {
            outputPath += ".jpg";

        } else if (acceptType.startsWith("video/")) {
            outputPath += ".mp4";
        }

        Uri fileUri = null;
        // From Android N on, a plain file URI cannot be passed to another app, so the file is
        // wrapped in a FileProvider URI under the package's fileprovider authority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(outputPath));
        } else {
            fileUri = Uri.fromFile(new File(outputPath));
        }
        return fileUri;
    }

    /**
     * Builds one explicit capture intent for each camera activity found, each with an output URI,
     * so the chooser lists every camera app on its own.
     */
    private List<Intent> buildImageCaptureIntents(String acceptType) {
        final List<Intent> cameraIntents = new ArrayList<Intent>();

        final Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> imageActivities = packageManager.queryIntentActivities(imageCaptureIntent, 0);
        for (ResolveInfo info : imageActivities) {
            final ActivityInfo activityInfo = info.activityInfo;

            // Recreate the component from its package and name.
            final String packageName = activityInfo.packageName;
            final String className = activityInfo.name;
            final ComponentName componentName = new ComponentName(packageName, className);

            final Intent intent = new Intent(imageCaptureIntent);

            intent.setComponent(componentName);
            intent.setPackage(packageName);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, createOutputUri(acceptType));

            cameraIntents.add(intent);
        }

        return cameraIntents;
    }

    /**
     * Works the same way as buildImageCaptureIntents, but for video capture activities.
     */
    private List<Intent> buildVideoCaptureIntents(String acceptType) {
        final List<Intent> cameraIntents = new ArrayList<Intent>();

        final Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> videoActivities = packageManager.queryIntentActivities(videoCaptureIntent, 0);
        for (ResolveInfo info : videoActivities) {
            final ActivityInfo activityInfo = info.activityInfo;
            final String packageName = activityInfo.packageName;
            final String className = activityInfo.name;
            final ComponentName componentName = new ComponentName(packageName, className);
            final Intent intent = new Intent(videoCaptureIntent);
            intent.setComponent(componentName);
            intent.setPackage(packageName);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, createOutputUri(acceptType));

            cameraIntents.add(intent);
        }

        return cameraIntents;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Answers the pending callback exactly once and then clears it, which lets the next file
        // request open a chooser.
        if (requestCode != fileChooserRequestCode || filePathCallback == null) {
            return;
        }

        // A cancelled chooser must still answer with null; otherwise filePathCallback stays set
        // and every later file request is ignored.
        if (resultCode != RESULT_OK) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
            return;
        }

        Uri result = (intent != null && resultCode == RESULT_OK) ? intent.getData() : null;

        // A camera app that wrote to EXTRA_OUTPUT usually returns no intent, so the result is
        // taken from outputPath if that file exists, and a media scan broadcast makes the file
        // visible to galleries. If the file is missing, null is delivered.
        if (result == null && intent == null) {
            File resultFile = new File(outputPath);
            if (resultFile.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    result = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", resultFile);
                } else {
                    result = Uri.fromFile(resultFile);
                }
                Intent resultIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                sendBroadcast(resultIntent);
            }
        }

        filePathCallback.onReceiveValue(result);
        filePathCallback = null;
    }

    /**
     * Turns on JavaScript, DOM storage, file access, zoom and geolocation. It then installs the
     * chrome and page clients that drive progress, title, file uploads and navigation.
     */
    private void configureWebView() {

        WebSettings webSettings = mWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true); // 是否开启本地DOM存储

        webSettings.setSupportZoom(true);          // 设置支持缩放
        webSettings.setBuiltInZoomControls(true);  // 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setUseWideViewPort(true);

        mWeb.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Geolocation is granted only to origins on the same host as pageUrl, and the
                // choice is not remembered.
                callback.invoke(origin, isPageHost(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides once progress reaches 100 and shows again for any lower value.
                mProgressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // An empty page title keeps whatever title was set last, such as the loading or
                // failure text.
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }

            // Used by older WebViews. A request that arrives while another is pending is dropped,
            // and its callback is never answered.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                if (filePathCallback == null) {
                    filePathCallback = uploadMsg;
                    startFileChooser(acceptType);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> callback,
                                             FileChooserParams fileChooserParams) {
                // Adapts the multi-file callback to the single-URI path: only the first accept
                // type is used, and the result is one file in a one-element array, or null when
                // cancelled. Returning true tells the WebView that this screen will answer the
                // callback.
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                openFileChooser(new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri value) {
                        callback.onReceiveValue(value == null ? null : new Uri[]{value});
                    }
                }, acceptTypes.length > 0 ? acceptTypes[0] : "");
                return true;
            }

            // Older signatures, without a type or with a capture hint, route to the two-argument
            // version; the capture hint is ignored.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }
        });

        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if (url.endsWith(".apk")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    finish();
                } else {
                    // Recording the URL here is what lets back presses and reloads step through
                    // in-page navigation.
                    urlHistory.add(url);
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error replaces the page with the failure view and clears the WebView back
                // history.
                showLoadFailed();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On an SSL error the load is cancelled instead of continuing.
                handler.cancel();
            }
        });
    }

    private void addJsInterface() {
        // Exposes WebCallApi to page scripts as the global object H5CALLCLIENT; it is added again
        // on every refresh.
        mWeb.addJavascriptInterface(new WebCallApi(), "H5CALLCLIENT");
    }


    private class WebCallApi {

        @JavascriptInterface
        public void callClient(int action, String jsonObjStr) {
            Message msg = jsHandler.obtainMessage();
            msg.what = action;
            msg.obj = jsonObjStr;
            jsHandler.sendMessage(msg);
        }
    }

    private Handler jsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Action 1 shares, 2 opens a native screen and 3 closes the screen; other codes are
            // ignored.
            switch (msg.what) {
                case 1: //分享接口
                    if (msg.obj instanceof String) {
                        try {
                            final JSONObject jsonObj = new JSONObject((String) msg.obj);
                            PropertyBean propertyBean = new PropertyBean();
                            propertyBean.clickUrl = jsonObj.optString("clickUrl");      // 内容地址
                            propertyBean.titleUrl = jsonObj.optString("clickUrl");      // 标题url
                            propertyBean.title = jsonObj.optString("title");            // 分享标题
                            propertyBean.pictureUrl = jsonObj.optString("img");         // 分享图片
                            propertyBean.content = jsonObj.optString("content");        // 分享内容
                            propertyBean.siteUrl = jsonObj.optString("clickUrl");       // 分享此内容的网站地址
                            propertyBean.site = WebViewActivity.this.getString(R.string.app_name);              // 分享此内容的网站名称

                            // The share callbacks only show toasts. On completion, an "isTask"
                            // value of true in the JSON also awards share points for the platform.
                            propertyBean.callbackResult = new PlatformActionListener() {
                                @Override
                                public void onCancel(Platform platform, int i) {
                                    ToastUtils.showResToast(getApplicationContext(), R.string.ssdk_recomm_share_cancel);
                                }

                                @Override
                                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                    ToastUtils.showResToast(getApplicationContext(), R.string.ssdk_recomm_share_completed);
                                    if (jsonObj.optBoolean("isTask")) {
                                        ShareHelper.addSharePoints(WebViewActivity.this, platform);
                                    }
                                }

                                @Override
                                public void onError(Platform platform, int i, Throwable throwable) {
                                    ToastUtils.showResToast(getApplicationContext(), R.string.ssdk_recomm_share_failed);
                                }
                            };
                            ShareHelper.shareWithProperties(WebViewActivity.this, propertyBean);
                        } catch (JSONException e) {
                            // Malformed JSON shows the share-failed toast instead of opening the
                            // share UI.
                            ToastUtils.showResToast(getApplicationContext(), R.string.ssdk_recomm_share_failed);
                            e.printStackTrace();
                        }

                    }
                    break;
                case 2: //跳转原生页面
                    // A native screen opens only while the WebView's current page is on the same
                    // host as pageUrl; requests from pages on other hosts are dropped.
                    if (msg.obj instanceof String && isPageHost(mWeb.getUrl())) {
                        // {"path":"类路径", "params":[{"参数名":"值"}]}
                        try {
                            JSONObject intentObj = new JSONObject((String) msg.obj);
                            IntentLauncher.launchFromJson(WebViewActivity.this, intentObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 3: //关闭页面
                    // Closing goes through the overridden finish, which also removes the window's
                    // views.
                    finish();
                    break;
            }
        }
    };

    /**
     * Steps back only while the WebView can go back and urlHistory has entries, removing the
     * newest entry; otherwise the screen finishes. Example: start on A, then click B and C, giving
     * history [B, C]. Back shows B with [B], back again shows A with [], and a third back
     * finishes.
     */
    private void goBackOrFinish() {
        if (mWeb.canGoBack()) {
            if (urlHistory.size() > 0) {
                mWeb.goBack();
                urlHistory.remove(urlHistory.size() - 1);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @OnClick(R.id.left_view)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_view:
                goBackOrFinish();
                break;
            default:
                break;
        }
    }

    /**
     * Detaches every view from the window, the WebView included, whichever path closes the screen.
     */
    @Override
    public void finish() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always goes through goBackOrFinish and is consumed here; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView is resumed and paused together with the activity, so the page's extra
        // processing stops while the screen is hidden.
        mWeb.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWeb.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWeb.setVisibility(View.GONE);
        // After this, urlHistory is null, so nothing may call loadPage or goBackOrFinish on this
        // instance.
        mWeb.destroy();
        urlHistory.clear();
        urlHistory = null;
        // Matches the registerReceiver call in addViewIntoContent; without it, the destroyed
        // activity would stay registered.
        unregisterReceiver(refreshReceiver);
    }

}
