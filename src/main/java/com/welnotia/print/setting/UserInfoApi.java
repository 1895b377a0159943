/*
 * Sends one profile field change as a POST with the new value under data and a numeric field
 * selector under type; the shown callers use 2 for sex, 3 for birthday and 4 for the tag id.
 */
package com.welnotia.print.setting;

import android.content.Context;

import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;

import org.json.JSONObject;

public class UserInfoApi {
    public static void updateUserInfo(Context context, String data, int type, JsonResponseHandler<JSONObject> handler) {
        RequestParams parms = new RequestParams();
        parms.put("data", data);
        parms.put("type", type);
        HttpClient.getInstance().post(context, "http://api.example/app/user/update", parms, handler);
    }
}
