// Stand-in for the iFlytek SDK's RecognizerResult: one piece of recognised text.
package com.iflytek.speech;

public class RecognizerResult {

	public String text;
}
