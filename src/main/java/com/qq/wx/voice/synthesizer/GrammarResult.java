package com.qq.wx.voice.synthesizer;

public class GrammarResult {
	/** The server's id for the grammar, for recognizing against it. */
	public String grammarID;
}
