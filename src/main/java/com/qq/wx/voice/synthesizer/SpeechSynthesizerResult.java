/*
 * Holds the speech bytes of one finished synthesis, as onSynthesizerResult receives them.
 */
package com.qq.wx.voice.synthesizer;

public class SpeechSynthesizerResult {
	public byte[] speech;
}
