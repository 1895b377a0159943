package com.welnotia.print.process;

import static com.welnotia.print.JobTestBase.await;

import android.content.Context;

import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;


import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Test set-up through the app's own client: logging in and calls that prepare orders. */
final class BackendCalls {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}


	/** Posts to the backend and waits for the body (success or failure). */
	static JSONObject call(String path, Object... kv) {
		RequestParams params = new RequestParams();
		for (int i = 0; i < kv.length; i += 2) {
			params.put((String) kv[i], String.valueOf(kv[i + 1]));
		}
		final JSONObject[] out = new JSONObject[1];
		HttpClient.getInstance().init(app());
		HttpClient.getInstance().post(app(), "http://api.example/app/" + path, params, new JsonResponseHandler<JSONObject>() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				out[0] = response;
			}

			@Override
			public void onFailed(int statusCode, Throwable error, JSONObject response) {
				out[0] = response == null ? new JSONObject() : response;
			}
		});
		await(() -> out[0] != null);
		return out[0];
	}

	/** A waiting order for Ann's first file (one copy, black and white); paid from her balance if asked. */
	static int order(boolean paid) throws Exception {
		JSONObject files = call("myFile/docList", "sort", 0);
		int fileId = files.getJSONArray("list").getJSONObject(0).getInt("id");
		int orderId = call("printService/order", "fileId", fileId, "copies", 1, "from", 1, "to", 1, "color", 0,
				"paper", 0, "sidedType", 0).getJSONObject("data").getInt("orderId");
		if (paid) {
			call("printService/buildPayUrl", "id", orderId, "payManner", 2, "storeId", 1);
		}
		return orderId;
	}
}
