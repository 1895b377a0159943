/*
 * Static helpers for the order detail and pay requests, plus parsing of the detail reply. Each
 * request method builds RequestParams from the ids and hands them, with a fixed endpoint, to the
 * shared HttpClient instance, and the caller's handler receives the outcome. parseOrderDetail
 * turns that reply text into a MyOrderDetailBean.
 */
package com.welnotia.print.order;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotia.print.base.BaseReponse;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;

public class OrderApi {
	/**
	 * 订单详情
	 * @param context
	 * @param orderId 
	 * @param handler
	 */
	public static void fetchOrderDetail(Context context, int orderId, JsonResponseHandler handler){
		RequestParams params = new RequestParams();
		// The order id is sent under the key "id", in both requests.
		params.put("id", orderId);
		HttpClient.getInstance().request(context, "http://api.example/app/myOrder/orderDetail", params, handler);
	}
	
	/**
	 * 支付
	 * @param context
	 * @param orderId
	 * @param storeId
	 * @param handler
	 */
	public static void payOrder(Context context, int orderId, int storeId, JsonResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("id", orderId);
		params.put("storeId", storeId);
		HttpClient.getInstance().request(context, "http://api.example/app/myOrder/pay", params, handler);
	}

	/**
	 * 解析订单详情json串
	 * 
	 * @param result
	 * @return
	 */
	public static MyOrderDetailBean parseOrderDetail(String result) {
		// This empty bean is the fallback, so the method never returns null. Bad JSON, a null
		// response or a missing data field all yield an empty bean.
		MyOrderDetailBean tempBean = new MyOrderDetailBean();
		try {
			BaseReponse<MyOrderDetailBean> response = new Gson().fromJson(
					result,
					new TypeToken<BaseReponse<MyOrderDetailBean>>() {
					}.getType());
			if (response != null && response.data != null) {
				tempBean = response.data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempBean;
	}
}
