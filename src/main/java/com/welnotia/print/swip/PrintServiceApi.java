/*
 * Wraps five print-service endpoints as static calls. Each call builds a RequestParams with one or
 * two fields, sends it through the shared HttpClient instance to a fixed URL, and passes the JSON
 * reply to the caller's handler. No state is kept between calls, so they can be made in any order.
 */
package com.welnotia.print.swip;

import android.content.Context;

import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;

import org.json.JSONObject;

public class PrintServiceApi {

    /**
     * The order ID is sent as "id" and printerId under the key "storeId", so the server sees the
     * printer as a store.
     */
    public static void printOrder(Context context, int orderId, int printerId, JsonResponseHandler<JSONObject> handler) {
        RequestParams params = new RequestParams();
        params.put("id", orderId);
        params.put("storeId", printerId);
        HttpClient.getInstance().request(context, "http://api.printshop.example/app/printService/print", params, handler);
    }

    // 扫描接口
    public static void scanOrder(Context context, String qrcode, int orderId, JsonResponseHandler<JSONObject> handler) {
        // Sends the scanned code together with an order ID, unlike scanCode, which sends only the
        // code.
        RequestParams params = new RequestParams();
        params.put("code", qrcode);
        params.put("id", orderId);
        HttpClient.getInstance().request(context, "http://api.printshop.example/app/printService/orderScan", params, handler);
    }

    public static void scanCode(Context context, String qrCode, JsonResponseHandler<JSONObject> handler) {
        RequestParams params = new RequestParams();
        params.put("code", qrCode);
        HttpClient.getInstance().request(context, "http://api.printshop.example/app/printService/scan", params, handler);
    }

    /**
     * The string argument is sent under the key "id", not "code" as in the other code-based calls.
     */
    public static void payOffline(Context context, String code, JsonResponseHandler<JSONObject> handler) {
        RequestParams params = new RequestParams();
        params.put("id", code);
        HttpClient.getInstance().request(context, "http://api.printshop.example/app/offline/pay", params, handler);
    }

    /**
     * Sends the given code unchanged under "code"; the result arrives only through the handler.
     */
    public static void exchangeCode(Context context, String orginalCode, JsonResponseHandler<JSONObject> handler) {
        RequestParams params = new RequestParams();
        params.put("code", orginalCode);
        HttpClient.getInstance().request(context, "http://api.printshop.example/app/printService/exchange", params, handler);
    }
}
