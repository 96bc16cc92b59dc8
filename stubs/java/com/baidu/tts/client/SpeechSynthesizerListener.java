// Stand-in for the Baidu speech synthesis client's listener: only the start and finish callbacks
// that BaiduTTS forwards. Written from this app's callers only.
package com.baidu.tts.client;

public interface SpeechSynthesizerListener {
	void onSpeechStart(String utteranceId);

	void onSpeechFinish(String utteranceId);
}
