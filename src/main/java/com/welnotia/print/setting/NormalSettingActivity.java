/*
 * Settings screen for changing the password, help, checking for updates, rating the app, about and
 * logout. On open it checks the server for an update and stores the parsed UpdateBean, which the
 * update row later reads to show a dialog. A forced update hides the later button and exits the
 * app once the download service starts. Logout clears local login data only after the server
 * confirms, then returns RESULT_OK to the caller.
 */
package com.welnotia.print.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.login.LoginActivity;
import com.welnotia.print.login.UpdateBean;
import com.welnotia.print.push.DownloadFileService;
import com.welnotia.print.util.AppUtil;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.web.WebViewActivity;
import com.welnotia.print.widget.NormalDialog;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * Common Settings
 */
public class NormalSettingActivity extends BaseActivity {

    @ViewInject(R.id.update_text)
    private TextView mTvUpdate;

    /**
     * Null until checkUpdate succeeds; tapping the update row before then does nothing, because
     * showUpdateDialog ignores a null or no-update bean.
     */
    private UpdateBean updateInfo;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_normal_setting);
        setupViews();
    }

    /**
     * 初始化界面
     */
    private void setupViews() {
        setTitle(R.string.normal_setting);
        // Runs on every open with no progress dialog; the update label changes only when the
        // server answers.
        checkUpdate();
        // 没登录不显示退出登录
        if (AppConfig.currentLogin == null) {
            findViewById(R.id.logout_text).setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.left_view, R.id.motify_pwd_text, R.id.help_conter_text,
            R.id.update_text_content,R.id.rate_text, R.id.about_text, R.id.logout_text})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_view:
                // 返回
                finish();
                break;
            case R.id.motify_pwd_text:
                // 修改密码
                if(AppConfig.currentLogin != null) {
                    startActivity(new Intent(NormalSettingActivity.this, MotifyPwdActivity.class));
                } else {
                    startActivity(new Intent(NormalSettingActivity.this, LoginActivity.class));
                }
                break;
            case R.id.help_conter_text:
                // 帮助中心
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra(WebViewActivity.TYPE_KEY,
                        5);
                startActivity(intent);
                break;
            case R.id.update_text_content:
                // 检测更新
                showUpdateDialog(updateInfo);
                break;
            case R.id.rate_text:
                // 好评
                openMarket();
                break;
            case R.id.about_text:
                // 关于我们
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra(WebViewActivity.TYPE_KEY,
                        6);
                startActivity(intent);
                break;
            case R.id.logout_text:
                // 退出
                TCAgent.onEvent(this, "user_logout");
                logout();
                break;

            default:
                break;
        }
    }

    private void showUpdateDialog(final UpdateBean update) {
        if (update != null && update.hasUpdate) {
            final NormalDialog dialog = new NormalDialog(this,
                    update.updateDescription, getString(R.string.update)+update.newVersion);
            dialog.setMsgAlign(Gravity.TOP | Gravity.LEFT);
            // The dialog cannot be dismissed by tapping outside; with a forced update and no
            // negative button, Update now is the only way to close it.
            dialog.setCancellable(false);
            if (!update.isForce) {
                dialog.setNegativeButton(R.string.update_dialog_later,
                        new NormalDialog.DialogOnClickListener() {

                            @Override
                            public void onClick() {
                                dialog.dismiss();
                            }
                        });
            }
            dialog.setPositiveButton(R.string.update_dialog_now,
                    new NormalDialog.DialogOnClickListener() {

                        @Override
                        public void onClick() {
                            // The download URL is passed under the key download_url to
                            // DownloadFileService, which handles the download itself.
                            Intent intent = new Intent(
                                    NormalSettingActivity.this,
                                    DownloadFileService.class);
                            intent.putExtra("download_url", update.downloadUrl);
                            startService(intent);
                            dialog.dismiss();
                            // For a forced update, all activities are cleared and this one
                            // finishes, so the app is not used on the old version.
                            if (update.isForce) {
                                BaseActivity.clearExit();
                                finish();
                            }
                        }
                    });
            dialog.show();
        }
    }

    /**
     * 注销登录<br>
     * 直接注销
     */
    private void logout() {

        showProgress(true, true);
        HttpClient.getInstance().request(this, "http://api.example/app/user/logout",
                new JsonResponseHandler() {

                    public void onSuccessJson(int statusCode, JSONObject json) {
                        closeProgress();

                        // Login data is cleared only on server success; a failed logout leaves the
                        // user logged in and shows the server's error message.
                        BaseActivity.clearLoginInfo(true);
                        setResult(RESULT_OK);
                        finish();
                    }

                    public void onFailureJson(int statusCode, Throwable throwable, JSONObject json) {
                        closeProgress();
                        ToastUtils.showToast(NormalSettingActivity.this, BaseUtils.getErrorMessage(json));
                    }

                    @Override
                    public void onFailed(int statusCode, Throwable throwable, Object result) {
                        onFailureJson(statusCode, throwable, (JSONObject) result);
                    }

                    @Override
                    public void onSuccess(int statusCode, Object result) {
                        onSuccessJson(statusCode, (JSONObject) result);
                    }

                });
    }

    /**
     * 检测更新
     */
    private void checkUpdate() {

        // Failures are silent: the label stays as laid out and updateInfo keeps its prior value.
        HttpClient.getInstance().request(this, "http://api.example/app/hasNew",
                new JsonResponseHandler() {

                    public void onSuccessJson(int statusCode, JSONObject json) {
                        updateInfo = BaseUtils.parseData(json, UpdateBean.class);
                        if (updateInfo.hasUpdate) {
                            mTvUpdate.setText(R.string.update);
                        } else {
                            mTvUpdate.setText(R.string.current_new);
                        }
                    }

                    public void onFailureJson(int statusCode, Throwable throwable, JSONObject json) {
                    }

                    @Override
                    public void onFailed(int statusCode, Throwable throwable, Object result) {
                        onFailureJson(statusCode, throwable, (JSONObject) result);
                    }

                    @Override
                    public void onSuccess(int statusCode, Object result) {
                        onSuccessJson(statusCode, (JSONObject) result);
                    }

                });
    }

    /**
     * 跳转至应用市场，为了应用好评
     */
    private void openMarket() {
        // Builds a market details link for this app's own package name, resolved by whatever
        // installed store handles the market scheme.
        Uri uri = Uri.parse("market://details?id=" + AppUtil.getPackageName(this));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if(judgeMarket(intent)){
            // NEW_TASK starts the store in its own task rather than stacking it onto this app's
            // back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        }else{
            ToastUtils.showResToast(this,R.string.no_market);
        }
    }

    /**
     * 判断是否有应用市场
     */
    public boolean judgeMarket(Intent intent){
        boolean sucess = false;
        PackageManager packageManager = getPackageManager();
        // Returns true when at least one activity can handle the intent, which keeps startActivity
        // from being called with no handler; a null or empty list yields false.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        if(list != null && list.size() > 0){
            sucess = true;
        }
        return sucess;
    }
}
