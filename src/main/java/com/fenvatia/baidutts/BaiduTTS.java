/*
 * Implements TTS on the Baidu SpeechSynthesizer singleton. initTTS installs a listener that
 * forwards start and finish events to the given TTSSpeakListener, then initialises the engine, and
 * on success signals DetecterActivity through the handler. speak, batchSpeak, pause and resume do
 * nothing until initTTS has obtained the synthesizer.
 */
package com.fenvatia.baidutts;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.fendetia.hongruan.DetecterActivity;

import java.util.List;

/**
 * 百度语音合成
 */
public class BaiduTTS implements TTS {
	private static final String TAG = "BaiduTTS";
	private SpeechSynthesizer mSpeechSynthesizer;
	private TTSSpeakListener mListener;

	@Override
	public void initTTS(Context context, TTSSpeakListener listener, Handler handler) {
		this.mListener = listener;
		mSpeechSynthesizer = SpeechSynthesizer.getInstance();
		mSpeechSynthesizer.setContext(context);
		mSpeechSynthesizer.setSpeechSynthesizerListener(new SpeechSynthesizerListener() {
			@Override
			public void onSpeechStart(String utteranceId) {
				if (mListener != null) {
					mListener.onSpeechStart(utteranceId);
				}
			}

			@Override
			public void onSpeechFinish(String utteranceId) {
				if (mListener != null) {
					mListener.onSpeechFinish(utteranceId);
				}
			}
		});
		// 0 means the engine is ready. Any other code is only logged, and no ready message reaches
		// the handler.
		int result = mSpeechSynthesizer.initTts();
		if (result == 0) {
			// 语音准备好了，通知界面开始识别
			handler.sendEmptyMessage(DetecterActivity.MSG_DETECTER_ACTIVITY_THREADTTS);
		} else {
			Log.e(TAG, "initTts failed: " + result);
		}
	}

	@Override
	public void speak(String text) {
		if (mSpeechSynthesizer != null) {
			// Every utterance is tagged "0", so the listener callbacks carry that same id for all
			// text spoken here.
			mSpeechSynthesizer.speak(text, "0");
		}
	}

	@Override
	public void batchSpeak(List<SpeechSynthesizeBag> bags) {
		if (mSpeechSynthesizer != null) {
			mSpeechSynthesizer.batchSpeak(bags);
		}
	}

	@Override
	public void pause() {
		if (mSpeechSynthesizer != null) {
			mSpeechSynthesizer.pause();
		}
	}

	@Override
	public void resume() {
		if (mSpeechSynthesizer != null) {
			mSpeechSynthesizer.resume();
		}
	}
}
