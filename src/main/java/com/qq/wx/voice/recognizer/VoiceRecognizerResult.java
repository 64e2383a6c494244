package com.qq.wx.voice.recognizer;

import java.util.List;

public class VoiceRecognizerResult {
	/** 1: the server's answer unparsed, in httpRes. */
	public int type;
	public byte[] httpRes;
	public List<Word> words;

	public static class Word {
		public String text;
	}
}
