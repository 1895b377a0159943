// Stand-in for iFlytek speech synthesis (com.iflytek.cloud.speech.SpeechSynthesizer): no engine, no
// sound. startSpeaking tells its listener on the main thread that the text was spoken (onSpeakBegin,
// then onCompleted(null)) and adds the text to SPOKEN, which a run or test may read (and clear).
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpeechSynthesizer {
	public static final List<String> SPOKEN = Collections.synchronizedList(new ArrayList<String>());

	public static SpeechSynthesizer createSynthesizer(Context context) {
		return new SpeechSynthesizer();
	}

	/** Voice, speed, volume, pitch: there is no sound to shape. */
	public boolean setParameter(String key, String value) {
		return true;
	}

	/**
	 * No onBufferProgress or onSpeakProgress calls come here, unlike the iFlytek engine, which
	 * reports progress while it synthesizes and plays.
	 */
	public void startSpeaking(final String text, final SynthesizerListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSpeakBegin();
				SPOKEN.add(text);
				listener.onCompleted(null);
			}
		});
	}

	/** The text is spoken at once, so there is nothing left to stop. */
	public void stopSpeaking() {
	}
}
