package com.qq.wx.voice.recognizer;

public interface RecognizerListener {
	/** The recognized text; called on the client's network thread. */
	void onResult(VoiceRecognizerResult result);

	/** A client code (101xx, -201 .. -302) or the server's. */
	void onError(int errorCode);

	/** Events sent through the session's EventDispatcher, on the thread that made the session. */
	void onEvent(int event);
}
