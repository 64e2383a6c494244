/*
 * An exception for a TRAmr failure; both the message and getErrorCode carry the given code.
 */
package com.qq.wx.voice.vad;

public class TRAmrException extends Exception {
	private final int errorCode;

	public TRAmrException(int errorCode) {
		super("TRAmr error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
