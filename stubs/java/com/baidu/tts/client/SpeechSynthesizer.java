// Stand-in for the Baidu speech synthesis client (SpeechSynthesizer). It speaks nothing aloud: each
// text is logged with tag "TTS" and the listener is told the utterance started and finished.
// Only what BaiduTTS calls; written from this app's callers only.
package com.baidu.tts.client;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class SpeechSynthesizer {
	private static final String TAG = "TTS";
	private static SpeechSynthesizer instance;

	private Context context;
	private SpeechSynthesizerListener listener;
	private boolean ready;

	private SpeechSynthesizer() {
	}

	public static synchronized SpeechSynthesizer getInstance() {
		if (instance == null) {
			instance = new SpeechSynthesizer();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
		this.listener = listener;
	}

	/** 0 when ready; -1 without a context. */
	public int initTts() {
		ready = context != null;
		return ready ? 0 : -1;
	}

	/** 0 when spoken; -1 before initTts. */
	public int speak(String text, String utteranceId) {
		if (!ready) {
			return -1;
		}
		Log.i(TAG, text);
		if (listener != null) {
			listener.onSpeechStart(utteranceId);
			listener.onSpeechFinish(utteranceId);
		}
		return 0;
	}

	public int batchSpeak(List<SpeechSynthesizeBag> bags) {
		if (!ready) {
			return -1;
		}
		for (SpeechSynthesizeBag bag : bags) {
			speak(bag.getText(), bag.getUtteranceId());
		}
		return 0;
	}

	/** Nothing plays aloud, so there is nothing to hold. */
	public int pause() {
		return 0;
	}

	public int resume() {
		return 0;
	}
}
