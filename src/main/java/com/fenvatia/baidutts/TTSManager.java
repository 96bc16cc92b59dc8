/*
 * A process-wide singleton that forwards every speech call to the TTS most recently passed to
 * getInstance.
 */
package com.fenvatia.baidutts;

import com.baidu.tts.client.SpeechSynthesizeBag;

import java.util.List;

/**
 * 播报入口，转给当前的 TTS。
 */
public class TTSManager {
	private static TTSManager instance;
	private TTS mTTS;

	private TTSManager() {
	}

	/**
	 * 单例；每次调用都换成传入的 TTS（界面重建后用新的）。
	 */
	public static synchronized TTSManager getInstance(TTS tts) {
		if (instance == null) {
			instance = new TTSManager();
		}
		// Replaced on each call, so every earlier holder of the singleton now speaks through the
		// new TTS.
		instance.mTTS = tts;
		return instance;
	}

	public void startSpeaking(String text) {
		// Needs a non-null TTS to have been passed to getInstance first.
		mTTS.speak(text);
	}

	public void batchspeak(List<SpeechSynthesizeBag> bags) {
		mTTS.batchSpeak(bags);
	}

	public void pause() {
		mTTS.pause();
	}

	public void resume() {
		mTTS.resume();
	}
}
