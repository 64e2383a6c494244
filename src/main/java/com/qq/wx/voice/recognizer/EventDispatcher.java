/*
 * Posts event codes through a DispatchHandler so the listener's onEvent runs on that handler's
 * thread; setListener must come before events arrive.
 */
package com.qq.wx.voice.recognizer;

import android.os.Handler;

final class EventDispatcher {
	private Handler handler = new DispatchHandler(this);
    RecognizerListener listener;
	public EventDispatcher() {
	}
	public final void sendEvent(int what) {
		handler.sendMessage(handler.obtainMessage(what));
	}
	public final void setListener(RecognizerListener listener) {
		this.listener = listener;
	}
}
