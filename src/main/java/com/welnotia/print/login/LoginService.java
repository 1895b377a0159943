/*
 * Sends the account requests (captcha, password login, password change, phone binding, third-party
 * login) to the server through the shared HttpClient, and keeps one cached login record per phone
 * or platform in LoginCacheDao. Results always arrive in the caller's handler; these methods
 * return nothing about server success. The save methods replace the record for one phone or
 * platform, logout only flags it, and autoLogin reads it back and replays either a password login
 * or a third-party login. Cached passwords go through loginWithPassword again on replay, so the
 * record must hold the same unencrypted password the caller originally passed in.
 */
package com.welnotia.print.login;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.welnotia.print.app.AppConfig;
import com.welnotia.print.db.LoginCacheDao;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.util.DesUtil;

import org.json.JSONObject;

public class LoginService {

    /**
     * Only flags the record as logged out instead of deleting it, so autoLogin refuses it while
     * getLoginPhone still returns its phone. Does nothing when no record exists.
     */
    public static void logout() {
        BeanLoginCacheInfo loginCache = LoginCacheDao.queryLoginInfo(null, null);
        if (loginCache == null) {
            return;
        }
        loginCache.isLogout = true;
        LoginCacheDao.updateLoginInfo(loginCache);
    }

    /**
     * Type 0 maps to QQ and 1 to Wechat; any other value leaves the name empty, so nothing is
     * deleted or written. Deleting by platform name first keeps one record per platform.
     */
    public static void loginByPlatform(Context mContext, int type, String accountKey) {
        String platformName = "";
        switch (type) {
            case 0:
                platformName = QQ.NAME;
                break;
            case 1:
                platformName = Wechat.NAME;
                break;
        }
        if (!TextUtils.isEmpty(platformName)) {
            LoginCacheDao.deleteLoginInfo(null, platformName);
            BeanLoginCacheInfo loginCache = new BeanLoginCacheInfo();
            loginCache.account = accountKey;
            // Phone must stay empty, because autoLogin tries the phone branch before the platform
            // branch.
            loginCache.phone = "";
            loginCache.headPic = "";
            loginCache.password = "";
            loginCache.username = "";
            loginCache.platformName = platformName;
            loginCache.isLogout = false;
            LoginCacheDao.insertLoginInfo(loginCache);
        }
    }

    /**
     * The local type code is translated by addLoginTypeParam; a code it does not know sends no
     * "type" at all.
     */
    public static void requestCaptcha(Context mContext, String phone, int type,
                                      JsonResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        addLoginTypeParam(params, type); // add param "type"
        HttpClient.getInstance().request(mContext, "http://api.example/app/user/getCaptcha", params, handler);
    }

    /**
     * Unlike requestCaptcha, type is sent raw here. If encryption throws, the error is printed, no
     * request is made and the handler is never called.
     */
    public static void changePasswordAndLogin(Context mContext, String phone, String password,
                                              int type, JsonResponseHandler handler) {
        RequestParams params = new RequestParams();
        try {
            // The DES key is the phone concatenated with the device id, so the same phone and
            // device must produce the same ciphertext the server expects.
            password = DesUtil.encryptToBase64(password, phone + AppConfig.deviceId);
            params.put("password", password);
            params.put("phone", phone);
            params.put("type", type);
            HttpClient.getInstance().request(mContext, "http://api.example/app/user/changePwdAndLogin", params,
                    handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the captcha together with the third-party account, avatar and nickname; type is passed
     * through unmapped.
     */
    public static void bindAccount(Context mContext, String phone, String captcha, int type,
                                   String head, String nickname, String account,
                                   JsonResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("captcha", captcha);
        params.put("account", account);
        params.put("head", head);
        params.put("nickname", nickname);
        params.put("type", type);
        HttpClient.getInstance().request(mContext, "http://api.example/app/user/binding", params, handler);
    }

    /**
     * Phone is added before encryption, but if encryption throws, nothing is sent and the handler
     * gets no callback.
     */
    public static void loginWithPassword(Context mContext, String phone, String password,
                                         JsonResponseHandler<JSONObject> handler) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        try {
            password = DesUtil.encryptToBase64(password, phone + AppConfig.deviceId);
            params.put("password", password);
            HttpClient.getInstance().request(mContext, "http://api.example/app/user/login",
                    params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes any record for this phone, then inserts a fresh one with empty platform and account,
     * so autoLogin takes the phone branch for it.
     */
    public static void saveLoginInfo(Context mContext, String phone, String headPic,
                                     String password) {
        LoginCacheDao.deleteLoginInfo(phone, null);
        BeanLoginCacheInfo loginCache = new BeanLoginCacheInfo();
        loginCache.phone = phone;
        loginCache.headPic = headPic;
        loginCache.password = password;
        loginCache.platformName = "";
        loginCache.isLogout = false;
        // login with phone
        loginCache.account = "";
        loginCache.username = "";
        LoginCacheDao.insertLoginInfo(loginCache);
    }

    public static void loginThirdParty(Context mContext, String account, String headPic,
                                       String username, int type,
                                       JsonResponseHandler<JSONObject> handler) {
        RequestParams params = new RequestParams();
        params.put("account", account);
        params.put("head", headPic);
        params.put("nickname", username);
        params.put("type", type);
        HttpClient.getInstance().request(mContext, "http://api.example/app/user/login3", params,
                handler);
    }

    // maps the local login type code to the server's "type" value
    private static void addLoginTypeParam(RequestParams params, int type) {
        // The mapping is not in declaration order: TYPE_MODIFY_PWD becomes 3 and TYPE_BIND_PHONE
        // becomes 2.
        if (type == RegisterActivity.TYPE_REGISTER) {
            params.put("type", 0);
        } else if (type == RegisterActivity.TYPE_FORGET_PASSWORD) {
            params.put("type", 1);
        } else if (type == RegisterActivity.TYPE_MODIFY_PWD) {
            params.put("type", 3);
        } else if (type == RegisterActivity.TYPE_BIND_PHONE) {
            params.put("type", 2);
        }
    }

    /**
     * Returns true when a cached login could be replayed, even with a null handler, so callers can
     * pass null to test whether auto-login is possible without sending. Returns false with no
     * record, a logged-out record, or neither phone nor platform set; any exception also yields
     * false. A non-empty phone wins over a platform name.
     */
    public static boolean autoLogin(Context context, JsonResponseHandler<JSONObject> handler) {
        boolean result = false;
        try {
            BeanLoginCacheInfo loginCache = LoginCacheDao.queryLoginInfo(null, null);
            if (loginCache == null || loginCache.isLogout || (TextUtils.isEmpty(loginCache.phone)
                    && TextUtils.isEmpty(loginCache.platformName))) { // 未曾登录过
                result = false;
            } else { // 曾经登录过
                if (!TextUtils.isEmpty(loginCache.phone)) { // 通过手机登录
                    result = autoLoginByPhone(context, loginCache, handler);
                } else if (!TextUtils.isEmpty(loginCache.platformName)) { // 通过第三方登录
                    result = autoLoginByPlatform(context, loginCache, handler);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static boolean autoLoginByPlatform(Context context, BeanLoginCacheInfo loginCache,
                                               JsonResponseHandler<JSONObject> handler) {
        boolean result = false;
        Platform plat = ShareSDK.getPlatform(loginCache.platformName);
        // A platform record without an account returns false even though its platform name is set.
        if (!TextUtils.isEmpty(loginCache.account)) {
            // A platform other than QQ or Wechat leaves type at -1, which is sent unchanged.
            int type = -1;
            if (plat.getName() == QQ.NAME) {
                type = 0;
            } else if (plat.getName() == Wechat.NAME) {
                type = 1;
            }
            if (handler != null) {
                loginThirdParty(context, loginCache.account, loginCache.headPic,
                        loginCache.username, type, handler);
            }
            result = true;
        }
        return result;
    }

    private static boolean autoLoginByPhone(Context context, BeanLoginCacheInfo loginCache,
                                            JsonResponseHandler<JSONObject> handler) {
        boolean result;
        String phone = loginCache.phone;
        String password = loginCache.password;
        // Both phone and cached password are required; either one empty means no replay and false.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
            if (handler != null) {
                loginWithPassword(context, phone, password, handler);
            }
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns the phone even after logout, since logout only sets a flag; returns null with no
     * record and an empty string for a platform login.
     */
    public static String getLoginPhone() {
        BeanLoginCacheInfo loginCache = LoginCacheDao.queryLoginInfo(null, null);
        return loginCache != null ? loginCache.phone : null;
    }


    public static void validateCaptcha(Context mContext, String phone, String captcha, int type,
                                       JsonResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("captcha", captcha);
        // Uses the same type mapping as requestCaptcha, so both calls for one flow send the same
        // server type.
        addLoginTypeParam(params, type); // add param "type"
        HttpClient.getInstance().request(mContext, "http://api.example/app/user/validateCaptcha", params, handler);
    }
}
