/*
 * Turns navigation events into spoken prompts. It listens to the navigation engine and hands a
 * speech synthesizer either the prompt text the engine sends or a fixed string for events such as
 * arrival, failed routing or rerouting. One shared instance is reached through getInstance. init
 * logs in to the speech service and creates the synthesizer, though speak also creates it on
 * demand. The ready flag is cleared when speech begins and set when it completes, so speak drops
 * any text that arrives while a prompt is still playing rather than queuing it or interrupting the
 * current one.
 */
package com.welnotia.print.map;

import android.content.Context;
import android.os.Bundle;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechSynthesizer;
import com.iflytek.cloud.speech.SpeechUser;
import com.iflytek.cloud.speech.SynthesizerListener;
import com.welnotia.print.R;
import com.welnotia.print.util.ResourceUtils;

public class NaviVoicePlayer implements AMapNaviListener,SynthesizerListener {
	
	private final String appId = "YOUR_IFLYTEK_APP_ID";
	private Context context;
	/**
	 * Created lazily by getInstance and never reset, so the context from the first call is the one
	 * used for every later synthesizer creation.
	 */
	public static NaviVoicePlayer instance;
	private SpeechSynthesizer synthesizer;
    private SpeechListener loginListener = new SpeechListener() {
		
		@Override
		public void onEvent(int eventType, Bundle bundle) {
			
		}
		
		@Override
		public void onData(byte[] data) {
			
		}
		
		@Override
		public void onCompleted(SpeechError error) {
			
		}
	};
	/**
	 * Starts true so the first prompt plays; enable() sets it true again whatever the playback
	 * state is.
	 */
	boolean ready = true;
	
	NaviVoicePlayer(Context context){
		this.context = context;
	}
	public static NaviVoicePlayer getInstance(Context context){
		if (instance==null) {
			instance = new NaviVoicePlayer(context);
		}
		return instance;
	}
	
	private void configureVoice() {
		synthesizer.setParameter("voice_name", "xiaoyan");
		synthesizer.setParameter("speed", "tts_speed");
		synthesizer.setParameter("volume", "tts_volume");
		synthesizer.setParameter("pitch", "tts_pitch");
	}
	public void init(){
		SpeechUser.getUser().login(context, null, null,"appid="+appId, loginListener);
		synthesizer = SpeechSynthesizer.createSynthesizer(context);
		configureVoice();
	}
	
	public void speak(String text){
		if (ready) {
			// Covers use without init(): the synthesizer is built and configured on the first
			// speech, but no login happens on this path.
			if (synthesizer==null) {
				synthesizer = SpeechSynthesizer.createSynthesizer(context);
				configureVoice();
			}
			synthesizer.startSpeaking(text, this);
		}
	}
	
	public void stop(){
		if (synthesizer!=null) {
			synthesizer.stopSpeaking();
		}
	}
	
	public void enable(){
		this.ready = true;
	}
	
	public void cancel(){
		if (synthesizer!=null) {
			synthesizer.stopSpeaking();
		}
	}
	
	
	@Override
	public void onArriveDestination() {
		speak(ResourceUtils.getString(R.string.route_arrive));
	}

	@Override
	public void onArrivedWayPoint(int wayPointId) {
	}

	@Override
	public void onCalculateRouteFailure(int errorCode) {
		speak(ResourceUtils.getString(R.string.route_failed));
	}

	@Override
	public void onCalculateRouteSuccess() {
	}

	@Override
	public void onEndEmulatorNavi() {
		speak(ResourceUtils.getString(R.string.route_finish));
	}

	/**
	 * The guidance text from the engine goes straight to speech; the type argument is not used.
	 */
	@Override
	public void onGetNavigationText(int type, String text) {
		speak(text);
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onInitNaviFailure() {
		
	}

	@Override
	public void onInitNaviSuccess() {
		
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
		
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {
		
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
		
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
		speak(ResourceUtils.getString(R.string.route_again_by_traffic));
	}

	@Override
	public void onReCalculateRouteForYaw() {
		speak(ResourceUtils.getString(R.string.route_again));
	}

	@Override
	public void onStartNavi(int type) {
		
	}

	@Override
	public void onTrafficStatusUpdate() {
		
	}

	@Override
	public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
		
	}

	@Override
	public void onCompleted(SpeechError error) {
		ready = true;
	}
	@Override
	public void onSpeakBegin() {
		ready = false;
	}
	@Override
	public void onSpeakPaused() {
		
	}
	@Override
	public void onSpeakProgress(int percent, int beginPos, int endPos) {
		
	}
	@Override
	public void onSpeakResumed() {
		
	}

}
