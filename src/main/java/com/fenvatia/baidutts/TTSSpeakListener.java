/*
 * Callbacks for when speech starts, how far it has progressed, and when it finishes, each given
 * the utterance id.
 */
package com.fenvatia.baidutts;

/**
 * 语音播报进度回调
 */
public interface TTSSpeakListener {
	void onSpeechStart(String utteranceId);

	void onSpeechProgressChanged(String utteranceId, int progress);

	void onSpeechFinish(String utteranceId);
}
