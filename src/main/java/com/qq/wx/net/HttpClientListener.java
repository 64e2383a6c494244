package com.qq.wx.net;

public interface HttpClientListener {
	/**
	 * Called on the client's thread when a request ends.
	 * errorCode: 0, -103 (no connection), -104 (disconnected), 1 (socket error) or 10120 (timeout).
	 */
	void onHttpResponse(int cmd, int errorCode, int httpStatus, byte[] body);
}
