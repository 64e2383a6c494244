package com.qq.wx.voice.recognizer;

public class VoiceConfig {
	public static String serverUrl = "http://asr.service.example/cgi-bin/voicereco";
	/** Where requests go when a server named by the answer's "dns" can't be reached. */
	public static String defaultHost = "asr.service.example";
	public static int defaultPort = 80;
	public static String serverDomain = "asr.service.example";
	/** Hand the server's answer over unparsed (VoiceRecognizerResult.httpRes). */
	public static boolean rawResult = false;
}
