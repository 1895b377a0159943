/*
 * Sends the point-shop requests through the shared HttpClient instance: a paged product list, one
 * product's detail, and an exchange of one product by id. Each result goes to the caller's
 * JSONObject handler.
 */
package com.welnotia.print.ecshop.integral;

import android.content.Context;

import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.http.JsonResponseHandler;

import org.json.JSONObject;

public class PointShopApi {

	public static void getProductList(Context context,int page,JsonResponseHandler<JSONObject> handler){
		RequestParams params=new RequestParams();
		params.put("pageIndex",page);
		// The page size is fixed at 30, so callers choose only the page index, which is passed on
		// unchanged.
		params.put("pageSize", 30);
		HttpClient.getInstance().request(context,
				"https://api.shop.example/app/pointShop/index",
				params, handler);
	}
	
	public static void getProductDetail(Context context,int id,JsonResponseHandler<JSONObject> handler){
		RequestParams params=new RequestParams();
		params.put("id",id);
		HttpClient.getInstance().request(context, "https://api.shop.example/app/pointShop/detail", params, handler);
	}
	
	public static void exchangeProduct(Context context,int id,JsonResponseHandler<JSONObject> handler){
		RequestParams params=new RequestParams();
		params.put("id",id);
		HttpClient.getInstance().request(context, "https://api.shop.example/app/pointShop/exchange", params, handler);
	}
	
}
