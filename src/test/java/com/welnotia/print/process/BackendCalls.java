/*
 * Prepares backend state for the job tests through the shared call helper: app() gives the
 * Robolectric application, and order() takes the logged-in account's first listed file, orders it
 * and optionally pays, returning the new order id.
 */
package com.welnotia.print.process;

import static com.welnotia.print.JobTestBase.call;

import android.content.Context;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Test set-up through the app's own client: calls that prepare orders. */
final class BackendCalls {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A waiting order for Ann's first file (one copy, black and white); paid from her balance if asked. */
	static int order(boolean paid) throws Exception {
		JSONObject files = call("/app/myFile/docList", "sort", 0);
		// Reads row 0 of the list sorted with sort 0; an empty list makes getJSONObject throw, so
		// the account must already hold a file.
		int fileId = files.getJSONArray("list").getJSONObject(0).getInt("id");
		int orderId = call("/app/printService/order", "fileId", fileId, "copies", 1, "from", 1, "to", 1, "color", 0,
				"paper", 0, "sidedType", 0).getJSONObject("data").getInt("orderId");
		if (paid) {
			// Payment is a separate call after ordering, so an unpaid order is simply this method
			// with paid false.
			call("/app/printService/buildPayUrl", "id", orderId, "payManner", 2, "storeId", 1);
		}
		return orderId;
	}
}
