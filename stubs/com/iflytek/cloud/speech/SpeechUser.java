// Stand-in for iFlytek speech (com.iflytek.cloud.speech.SpeechUser): no server; login reports
// onCompleted(null) on the main thread.
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechUser {
	private static final SpeechUser USER = new SpeechUser();

	public static SpeechUser getUser() {
		return USER;
	}

	/**
	 * Any user, password and params succeed here; none of them is checked.
	 */
	public boolean login(Context context, String user, String password, String params, final SpeechListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCompleted(null);
			}
		});
		return true;
	}
}
