/*
 * Static helpers for payment-related HTTP calls through the shared HttpClient. Each helper builds
 * RequestParams and posts them; the first-order check is a GET with no parameters. Replies arrive
 * asynchronously through the given JsonResponseHandler. payManner uses the same numbering as
 * BeanThreePlatformPay.code: 0 Alipay, 1 WeChat, 2 personal balance, 3 team balance.
 */
package com.welnotia.print.pay;

import android.content.Context;

import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;

import org.json.JSONObject;

/**
 *接口API
 */
public class PaymentApi {

	/**
	 * 个人充值
	 */
	public static void recharge(Context context,double amount,int payManner ,
			JsonResponseHandler<JSONObject> handler) {
		// Top-up request: sends the amount and the payment method.
		RequestParams params = new RequestParams();
		params.put("amount3", amount);
		params.put("payManner", payManner);
		HttpClient.getInstance().post(context, "http://api.service.example/app/myBalance/recharge", params, handler);
	}
	
	
	/**
	 * 请求打印服务的支付接口
	 * @param context
	 * @param id
	 * @param payManner 支付类型：0：支付宝，1:微信，2：个人余额，3：团队余额
	 * @param storeId
	 * @param handler
	 */
	public static void buildPrintServicePayUrl(Context context,
			int id, int payManner, int storeId, JsonResponseHandler<JSONObject> handler) {
		// The print order is identified by id, and storeId names the print shop.
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("payManner", payManner);
		params.put("storeId", storeId);
		HttpClient.getInstance().post(context, "http://api.service.example/app/printService/buildPayUrl", params, handler);
	}
	
	
	/**
	 * 退款
	 */
	public static void refundOrder(Context context , int orderId ,JsonResponseHandler<JSONObject> handler){
		// Only the order id is sent.
		RequestParams params = new RequestParams();
		params.put("id", orderId);
		HttpClient.getInstance().post(context, "http://api.service.example/app/myOrder/refund", params, handler);
	}
	
	/**
	 * 请求复印扫描的支付接口
	 * @param context
	 * @param id 是唯一标识
	 * @param payManner
	 * @param handler
	 */
	public static void buildCopyScanPayUrl(Context context, 
			long id, int payManner , JsonResponseHandler<JSONObject> handler){
		RequestParams params = new RequestParams();
		// This id is a long, unlike the int ids of the other pay builders.
		params.put("id", id);
		params.put("payManner", payManner);
		HttpClient.getInstance().post(context, "http://api.service.example/app/copyscan/buildPayUrl", 
				params, handler);
	}
	
	
	/**
	 * 查询是否是首次下单及优惠
	 * @param context
	 * @param handler
	 */
	public static void checkActivityFree(Context context, JsonResponseHandler<JSONObject> handler){
		HttpClient.getInstance().get(context, "http://api.service.example/app/activity/isFree", handler);
	}
	
	
	/**
	 * 线下门店的支付接口
	 * @param context 
	 * @param id
	 * @param payManner 支付类型：0：支付宝，1:微信，2：个人余额，3：团队余额
	 * @param storeId 打印店的id
	 * @param handler
	 */
	public static void buildOfflinePayUrl(Context context, int id,
			int payManner, int storeId, JsonResponseHandler<JSONObject> handler) {
		// Takes the same parameters as the print-service call, but posts them to the offline-store
		// endpoint.
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("payManner", payManner);
		params.put("storeId", storeId);
		HttpClient.getInstance().post(context, "http://api.service.example/app/offline/buildPayUrl", params, handler);
	}
}
