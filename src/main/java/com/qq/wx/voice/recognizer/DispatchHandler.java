/*
 * Delivers message codes 0 and 1 as onEvent calls to the dispatcher's listener, on the thread
 * whose Looper the Handler was created on; other codes are ignored.
 */
package com.qq.wx.voice.recognizer;

import android.os.Handler;
import android.os.Message;

final class DispatchHandler extends Handler {
	private EventDispatcher eventDispatcher;
	DispatchHandler(EventDispatcher dispatcher) {
		super();
		eventDispatcher = dispatcher;
	}
	@Override
	public final void handleMessage(Message message) {
		switch (message.what)
		{
		case 0:
			eventDispatcher.listener.onEvent(0);
			break;
		case 1:
			eventDispatcher.listener.onEvent(1);
			break;
		default:
			break;
		}
	}
}
