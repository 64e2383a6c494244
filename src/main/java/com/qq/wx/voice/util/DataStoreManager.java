package com.qq.wx.voice.util;

public class DataStoreManager {
	/** Marks a number that has not been stored yet (e.g. the time offset before the first auth). */
	public static final long NULLNUM = Long.MIN_VALUE;
}
