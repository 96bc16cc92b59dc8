/*
 * Speech-output contract wrapped by TTSManager. initTTS must come first and announces readiness
 * through the handler; after that the other calls speak, queue, pause or resume speech.
 */
package com.fenvatia.baidutts;

import android.content.Context;
import android.os.Handler;

import com.baidu.tts.client.SpeechSynthesizeBag;

import java.util.List;

/**
 * 语音合成接口
 */
public interface TTS {
	/**
	 * 初始化；准备好后向 handler 发送 DetecterActivity.MSG_DETECTER_ACTIVITY_THREADTTS。
	 */
	void initTTS(Context context, TTSSpeakListener listener, Handler handler);

	void speak(String text);

	void batchSpeak(List<SpeechSynthesizeBag> bags);

	void pause();

	void resume();
}
