package com.qq.wx.voice.synthesizer;

/** Called on the client's network thread. */
public interface SynthesizerListener {
	void onSynthesizerResult(SpeechSynthesizerResult result);

	void onGrammarResult(GrammarResult result);

	/** A client code (101xx, -201 .. -401) or the server's. */
	void onError(int errorCode);
}
