/*
 * Handles broadcasts from the JPush SDK according to their action. A new registration id is stored
 * in AppConfig.sessionToken and uploaded. Order-status notifications are turned into screens. An
 * opened notification is routed into the app, or to GuidActivity with its payload when nobody is
 * logged in. All other actions are only logged. Both the upload and the order handling require
 * AppConfig.currentLogin to be set; initRegistration re-reads the id from the SDK and uploads it
 * on demand.
 */
package com.welnotia.print.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.login.GuidActivity;
import com.welnotia.print.process.PickUpResultActivity;
import com.welnotia.print.result.ActivityPickupResult;
import com.welnotia.print.web.IntentLauncher;
import com.welnotia.print.widget.DialogActivity;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "[SuperPushReceiver] onReceive - " + intent.getAction() + ", extras: " + dumpExtras(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            // The id is kept in sessionToken, which uploadChannel then sends as the "chanel"
            // field.
            AppConfig.sessionToken = regId;
            Log.d(TAG, "[SuperPushReceiver] 接收Registration Id : " + regId);
            uploadChannel(context);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[SuperPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[SuperPushReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[SuperPushReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            // Only notifications that carry extra JSON are checked for order updates.
            String msg = bundle.getString(JPushInterface.EXTRA_EXTRA);
            if (!TextUtils.isEmpty(msg)) {
                handleOrderPush(context, msg);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[SuperPushReceiver] 用户点击打开了通知");
            // 打开自定义的Activity
            String msg = bundle.getString(JPushInterface.EXTRA_EXTRA);
            handleNotificationOpened(context, msg);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[SuperPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[SuperPushReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[SuperPushReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String dumpExtras(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Fetches the current registration id straight from the SDK rather than waiting for a
     * registration broadcast, then uploads it when a user is logged in.
     */
    public static void initRegistration(Context context) {
        AppConfig.sessionToken = JPushInterface.getRegistrationID(context);
        uploadChannel(context);
    }

    /**
     * An empty payload does nothing. With a login, IntentLauncher picks the screen from the JSON
     * payload, and invalid JSON is only printed. Without a login, GuidActivity receives the raw
     * payload as "push_handle_key".
     */
    private void handleNotificationOpened(Context context, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (AppConfig.currentLogin != null) {
                try {
                    IntentLauncher.launchFromJson(context, new JSONObject(msg));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(context, GuidActivity.class);
                // A receiver's context is not an activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("push_handle_key", msg);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Posts sessionToken only when a user is logged in. Both handlers are empty, so a failed
     * upload is neither retried nor reported.
     */
    private static void uploadChannel(final Context context) {
        if (AppConfig.currentLogin != null) {
            RequestParams params = new RequestParams();
            params.put("chanel", AppConfig.sessionToken);
            HttpClient.getInstance().post(context, "http://api.example/app/updateChanel", params, new JsonResponseHandler() {
                @Override
                public void onFailed(int statusCode, Throwable error,
                                     Object dataError) {
                    handleFailure(statusCode, error, (JSONObject) dataError);
                }

                @Override
                public void onSuccess(int statusCode, Object data) {
                    handleSuccess(statusCode, (JSONObject) data);
                }

                public void handleSuccess(int statusCode, JSONObject data) {
                }

                public void handleFailure(int statusCode, Throwable error,
                                          JSONObject data) {
                }
            });
        }
    }

    /**
     * Acts only on payloads whose type is 2 and only while a user is logged in. The "params" field
     * is itself a JSON array string. Its entries are scanned in order, and each field present in
     * an entry overwrites the value collected so far.
     */
    private void handleOrderPush(Context context, String msg) {
        try {
            JSONObject obj = new JSONObject(msg);
            if (obj.has("type") && obj.optInt("type") == 2 && AppConfig.currentLogin != null) {
                String msgString = obj.optString("params");
                String msgText = null;
                int orderStatus = 0;
                int orderId = 0;
                boolean hasOrder = false;
                JSONArray arr = new JSONArray(msgString);
                if (arr != null && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject objChild = arr.optJSONObject(i);
                        if (objChild.has("msg"))
                            msgText = objChild.optString("msg");
                        if (objChild.has("status"))
                            orderStatus = objChild.optInt("status");
                        if (objChild.has("orderId"))
                            orderId = objChild.optInt("orderId");
                        if (objChild.has("hasOrder")) {
                            hasOrder = objChild.optBoolean("hasOrder", false);
                        }
                        // The scan stops once it has a message and a non-zero status, once status
                        // 3 also has an order id, and once status 2 or 3 also has hasOrder true.
                        // For example, {msg, status:3} followed by {orderId:7, hasOrder:true}
                        // stops at the second entry. If hasOrder never arrives, the loop runs to
                        // the end and keeps the last values seen.
                        if (!TextUtils.isEmpty(msgText) && orderStatus != 0 && !(orderStatus == 3 && orderId == 0)
                                && ((orderStatus != 2 && orderStatus != 3) || hasOrder))
                            break;
                    }
                }
                // When PickUpResultActivity is on top, the push replaces it. Status 3 opens a
                // success result of type TYPE_GET_PAYED with the order id and hasOrder; any other
                // status lets IntentLauncher choose from the whole payload. PickUpResultActivity
                // is then closed.
                if (BaseActivity.isTopActivity(PickUpResultActivity.class)) {
                    if (orderStatus == 3) {
                        Intent intent = new Intent(context, ActivityPickupResult.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("is_success_key", true);
                        intent.putExtra("key_type", ActivityPickupResult.TYPE_GET_PAYED);
                        intent.putExtra("key_orderid", orderId);
                        intent.putExtra(ActivityPickupResult.KEY_HAS_ORDER, hasOrder);
                        context.startActivity(intent);
                    } else {
                        IntentLauncher.launchFromJson(context, obj);
                    }
                    BaseActivity.closeActivity(PickUpResultActivity.class);
                } else if (!TextUtils.isEmpty(msgText) && orderStatus != 0) {
                    Intent intent = new Intent(context, DialogActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("msg", msgText);
                    intent.putExtra("type", orderStatus);
                    intent.putExtra("json_content", msg);
                    context.startActivity(intent);
                }
            }
        } catch (JSONException e) {
            // A malformed payload or params array abandons the push after printing the error.
            e.printStackTrace();
        }
    }
}
