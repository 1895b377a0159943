/*
 * Wraps the print-service and order endpoints. Each request method builds RequestParams and posts
 * them through the shared HttpClient instance, leaving the response to the caller's
 * JsonResponseHandler. Each parse method turns a response string into a bean with Gson by
 * unwrapping the data field of a BaseReponse envelope. The parse methods never return null: they
 * start from an empty bean and keep it when the JSON is malformed, has no data, or parsing throws,
 * so callers cannot tell an empty result from a failure.
 */
package com.welnotia.print.process;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotia.print.base.BaseReponse;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;

import java.lang.reflect.Type;

public class ProcessApi {

    /**
     * Returns the envelope's data, or a freshly built empty bean when that data is absent or the
     * string does not parse.
     */
    public static PrintAddrDetailBean parsePrintAddrDetail(String json) {
        PrintAddrDetailBean bean = new PrintAddrDetailBean();
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass captures the generic
            // BaseReponse<PrintAddrDetailBean> type, which a plain class literal cannot express.
            Type type = new TypeToken<BaseReponse<PrintAddrDetailBean>>() {
            }.getType();
            BaseReponse<PrintAddrDetailBean> data = gson.fromJson(
                    json, type);
            if (data != null && data.data != null) {
                bean = data.data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Posts the store id as "id"; the result reaches the caller only through handler.
     */
    public static void fetchStore(Context context, int storeId,
                                  JsonResponseHandler handler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", storeId);
        HttpClient.getInstance().post(context,
                "http://api.example/app/printService/getStore", requestParams, handler);
    }

    /**
     * Same envelope unwrapping as parsePrintAddrDetail, here for SetTypeMainBean.
     */
    public static SetTypeMainBean parseSetTypeMain(String json) {
        SetTypeMainBean bean = new SetTypeMainBean();
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<BaseReponse<SetTypeMainBean>>() {
            }.getType();
            BaseReponse<SetTypeMainBean> data = gson.fromJson(
                    json, type);
            if (data != null && data.data != null) {
                bean = data.data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Sends the print settings from orderBean as form fields. When storeId is -1, no storeId field
     * is sent at all.
     */
    public static void submitOrder(Context context, CommitOrderBean orderBean,
                                   JsonResponseHandler handler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("color", orderBean.color);
        requestParams.put("copies", orderBean.copies);
        requestParams.put("fileId", orderBean.fileId);
        requestParams.put("from", orderBean.from);
        requestParams.put("to", orderBean.to);
        requestParams.put("paper", orderBean.paper);
        requestParams.put("sidedType", orderBean.sidedType);
        if (orderBean.storeId != -1)
            requestParams.put("storeId", orderBean.storeId);
        HttpClient.getInstance().post(context, "http://api.example/app/printService/order",
                requestParams, handler);
    }

    /**
     * Unwraps CommitOrderResultBean the same way; a failed parse yields an empty bean rather than
     * null.
     */
    public static CommitOrderResultBean parseCommitOrderResult(String json) {
        CommitOrderResultBean bean = new CommitOrderResultBean();
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<BaseReponse<CommitOrderResultBean>>() {
            }.getType();
            BaseReponse<CommitOrderResultBean> data = gson.fromJson(
                    json, type);
            if (data != null && data.data != null) {
                bean = data.data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Posts only the order id, as "id"; OrderFlow.refund handles the reply.
     */
    public static void requestRefund(Context context, int orderId, JsonResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("id", orderId);
        HttpClient.getInstance().post(context, "http://api.example/app/myOrder/refund", params, handler);
    }

    public static void fetchCityPrices(Context context, JsonResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("id", "");
        HttpClient.getInstance().post(context, "http://api.example/app/printService/getCityPrices", params, handler);
    }

    /**
     * Posts the order id as "id"; OrderFlow.reorder expects a SetTypeBean in the success body.
     */
    public static void reorderOrder(Context context, int orderId, JsonResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("id", orderId);
        HttpClient.getInstance().post(context, "http://api.example/app/myOrder/again", params, handler);
    }
}
