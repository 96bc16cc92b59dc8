// Stand-in for the Baidu speech synthesis client's SpeechSynthesizeBag (one text to speak with its
// utterance id). Written from this app's callers only.
package com.baidu.tts.client;

public class SpeechSynthesizeBag {
	private String text;
	private String utteranceId;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUtteranceId() {
		return utteranceId;
	}

	public void setUtteranceId(String utteranceId) {
		this.utteranceId = utteranceId;
	}
}
