/*
 * An exception that carries a numeric recognizer error code with its message and optional cause;
 * getErrorCode returns the code it was given.
 */
package com.qq.wx.voice.recognizer;

public class RecognizerException extends Exception {
	private final int errorCode;

	public RecognizerException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public RecognizerException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
