/*
 * Static helpers that send an order id as the "id" parameter through the shared HttpClient, one
 * asking for the order's stores and one for its pick-up code. Results come back later through the
 * given handler.
 */
package com.welnotia.print.result;

import android.content.Context;

import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;

import org.json.JSONObject;

public class OrderRequests {
	
	public static void loadStores(Context context, int orderId, JsonResponseHandler<JSONObject> handler) {
		RequestParams params = new RequestParams();
		params.put("id", orderId);
		HttpClient.getInstance().request(context, "https://api.print-service.example/app/printService/getStoresById", params, handler);
	}
	
	public static void loadPickUpCode(Context context, int orderId, JsonResponseHandler<JSONObject> handler) {
		RequestParams params = new RequestParams();
		params.put("id", orderId);
		HttpClient.getInstance().request(context, "https://api.print-service.example/app/myOrder/pickUpCode", params, handler);
	}
}
