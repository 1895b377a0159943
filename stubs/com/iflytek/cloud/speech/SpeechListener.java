// Stand-in for iFlytek speech (com.iflytek.cloud.speech.SpeechListener): the login's callbacks.
package com.iflytek.cloud.speech;

import android.os.Bundle;

public interface SpeechListener {
	void onEvent(int eventType, Bundle params);

	void onData(byte[] data);

	void onCompleted(SpeechError error);
}
