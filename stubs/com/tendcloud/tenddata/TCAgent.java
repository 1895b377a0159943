// Stand-in for TalkingData analytics (com.tendcloud.tenddata.TCAgent): no network; it keeps the event ids
// it is given in EVENTS, which a run or test may read (and clear).
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TCAgent {
	public static boolean LOG_ON = true;
	public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

	public static void init(Context context) {
	}

	public static void setReportUncaughtExceptions(boolean report) {
	}

	/**
	 * Does nothing here; TalkingData times page visits from onResume and onPause.
	 */
	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onEvent(Context context, String eventId) {
		EVENTS.add(eventId);
	}
}
