package com.welnotia.print.setting;

import android.content.Context;

import com.welnotia.print.net.HttpClient;
import com.welnotia.print.net.JsonResponseHandler;
import com.welnotia.print.net.RequestParams;

import org.json.JSONObject;

public class UserInfoApi {
    public static void updateUserInfo(Context context, String data, int type, JsonResponseHandler<JSONObject> handler) {
        RequestParams parms = new RequestParams();
        parms.putString("data", data);
        parms.putInt("type", type);
        HttpClient.getInstance().post(context, "http://api.example/app/user/update", parms, handler);
    }
}
