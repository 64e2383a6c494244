package com.qq.wx.voice.synthesizer;

public class SynthesizerException extends Exception {
	private final int errorCode;

	public SynthesizerException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	/** The request could not be encrypted (the recognizer's code for the same failure). */
	public SynthesizerException(String message) {
		super(message);
		this.errorCode = 10119;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
