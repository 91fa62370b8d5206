// Stand-in for the iFlytek SDK's SpeechError: why a recognition session ended without result.
package com.iflytek.speech;

public class SpeechError {

	private String description;

	public SpeechError(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return description;
	}
}
