/*
 * Static helpers for library requests and response parsing. Each fetch method sends a GET through
 * the shared HttpClient and passes the result to the caller's JsonResponseHandler. The
 * document-specific calls send the document id as the "id" parameter. The parse methods use Gson
 * to turn a response body into a list. They return an empty list, never null, when the body fails
 * to parse or lacks the expected field.
 */
package com.welnotia.print.library;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotia.print.base.BaseReponse;
import com.welnotia.print.base.BaseReponseList;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LibraryApi {
	
	public static List<LibraryMainItemBean> parseMainList(String responseString){
		List<LibraryMainItemBean> beans = new ArrayList<LibraryMainItemBean>();
		try {
			// The anonymous TypeToken subclass keeps the generic arguments at runtime. Gson needs
			// them to build LibraryMainItemBean entries rather than untyped maps.
			Type type = new TypeToken<BaseReponseList<LibraryMainItemBean, JSONObject>>() {
			}.getType();
			BaseReponseList<LibraryMainItemBean, JSONObject> response = new Gson()
					.fromJson(responseString, type);
			// A null response or a missing "list" leaves the empty list created above.
			if (response != null) {
				if (response.list != null)
					beans = response.list;
			}
		} catch (Exception e) {
			// Parse errors are only printed, and the caller still receives a non-null, possibly
			// empty list.
			e.printStackTrace();
		}
		return beans;
	}

	public static void fetchLibrary(Context context, JsonResponseHandler responseHandler){
		HttpClient.getInstance().get(context, "http://api.example/app/myFile/library", responseHandler);
	}
	
	public static void buyDocument(Context context, int docId, JsonResponseHandler responseHandler){
		RequestParams params = new RequestParams();
		// The server reads the document id from the "id" query parameter; the same key is used by
		// the print and detail calls.
		params.put("id", docId);
		HttpClient.getInstance().get(context, "http://api.example/app/myFile/libDocBuy", params, responseHandler);
	}
	
	/**
	 * 打印文档
	 */
	public static void printDocument(Context context, int docId, JsonResponseHandler responseHandler){
		RequestParams params = new RequestParams();
		params.put("id", docId);
		HttpClient.getInstance().get(context, "http://api.example/app/myFile/libDocPrint", params, responseHandler);
	}
	
	public static void fetchDocDetail(Context context, int docId, JsonResponseHandler responseHandler){
		RequestParams params = new RequestParams();
		params.put("id", docId);
		HttpClient.getInstance().get(context, "http://api.example/app/myFile/libDocDetail", params, responseHandler);
	}
	
	public static void fetchHotSearch(Context context, JsonResponseHandler responseHandler){
		HttpClient.getInstance().get(context, "http://api.example/app/myFile/hotSearch", responseHandler);
	}
	
	/**
	 * Expects the body's "data" field to hold a list of strings. A different shape, or invalid
	 * JSON, yields an empty list.
	 */
	public static List<String> parseTagList(String responseString){
		List<String> tags = new ArrayList<String>();
		try {
			Type type = new TypeToken<BaseReponse<List<String>>>() {
			}.getType();
			BaseReponse<List<String>> response = new Gson()
					.fromJson(responseString, type);
			if (response != null) {
				if (response.data != null)
					tags = response.data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tags;
	}
}
