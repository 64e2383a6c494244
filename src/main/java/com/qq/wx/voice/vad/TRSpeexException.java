/*
 * An exception for a TRSpeex failure; both the message and getErrorCode carry the given code.
 */
package com.qq.wx.voice.vad;

public class TRSpeexException extends Exception {
	private final int errorCode;

	public TRSpeexException(int errorCode) {
		super("TRSpeex error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
