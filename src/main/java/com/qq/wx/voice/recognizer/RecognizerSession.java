package com.qq.wx.voice.recognizer;

import android.content.Context;

import com.qq.wx.net.HttpClient;
import com.qq.wx.voice.util.DataStoreManager;
import com.qq.wx.voice.util.DeviceInfo;

import java.util.Arrays;

/**
 * One recognition at a time: start(), then writeAudio() with 16-bit mono PCM at sampleRate, then
 * stop(). The text comes to the listener's onResult, a failure to onError.
 */
public class RecognizerSession {
	final DeviceInfo deviceInfo;
	int voiceIdSeed = 0;
	/** Silence cut from the end of each recording (µs); start() sets vadFlag to 1 when it is above 0. */
	long vadSilenceTime = 0;
	int vadFlag = 0;
	int sampleRate = 16000;
	AudioBuffer audioBuffer = new AudioBuffer();
	volatile boolean recordingEnded = false;
	final Object dataLock = new Object();
	final RecognizerListener callback;
	/** 1 and 2: answers from the server are dropped. */
	volatile int status = 0;
	final EventDispatcher eventDispatcher = new EventDispatcher();
	volatile boolean crEnabled = false;
	final ReportInfo reportInfo = new ReportInfo();
	final byte[] secretKey;
	final String appId;
	int resultType = 0;
	int maxResultCount = 1;

	private final HttpClient httpClient = new HttpClient();
	private long timeOffset = DataStoreManager.NULLNUM;
	private String grammarId = null;
	private volatile boolean active = false;
	private volatile int state = 0;
	private volatile boolean busy = false;
	private AudioSender sender = null;

	/** Call on a thread with a Looper: events come back on it. */
	public RecognizerSession(Context context, String appId, byte[] secretKey, RecognizerListener listener) {
		this.deviceInfo = new DeviceInfo(context);
		this.appId = appId;
		this.secretKey = secretKey;
		this.callback = listener;
		eventDispatcher.setListener(listener);
	}

	/** Returns -1 while a recognition is still running. */
	public int start() {
		synchronized (dataLock) {
			if (busy) {
				return -1;
			}
			busy = true;
			recordingEnded = false;
			status = 0;
			vadFlag = vadSilenceTime > 0 ? 1 : 0;
			audioBuffer = new AudioBuffer();
		}
		voiceIdSeed++;
		final AudioSender current = new AudioSender(this);
		sender = current;
		current.start();
		new Thread(() -> {
			current.run();
			current.release();
		}, "wx-voice-sender").start();
		return 0;
	}

	public void writeAudio(byte[] pcm, int length) {
		synchronized (dataLock) {
			audioBuffer.write(pcm, length);
		}
		sender.wakeUp();
	}

	/** The recording has ended: what was written is sent and recognized. */
	public void stop() {
		recordingEnded = true;
		sender.wakeUp();
	}

	/** Ends the recognition under way: no more callbacks, then onEvent(0); start() may follow it. */
	public void cancel() {
		status = 1;
		sender.disconnectAndWake();
	}

	/** Cuts this much silence (µs) from the end of each recording started after; 0 for none. */
	public void setVadSilenceTime(long microseconds) {
		vadSilenceTime = microseconds;
	}

	/** A grammar id from the synthesizer's uploadGrammar, to recognize against; null for none. */
	public void setGrammarId(String grammarId) {
		this.grammarId = grammarId;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	long getTimeOffset() {
		return timeOffset;
	}

	void setTimeOffset(long timeOffset) {
		this.timeOffset = timeOffset;
	}

	String getGrammarId() {
		return grammarId;
	}

	void finish() {
		busy = false;
	}

	void notifyState(int state) {
		this.state = state;
	}

	void abortRecording() {
		synchronized (dataLock) {
			recordingEnded = true;
			audioBuffer.clear();
		}
	}

	void setActive(boolean active) {
		this.active = active;
	}

	/** The PCM written and not yet sent; the sequence counts the bytes taken out. */
	static final class AudioBuffer {
		private byte[] data = new byte[0];
		private int sequence = 0;

		synchronized void write(byte[] bytes, int length) {
			byte[] joined = Arrays.copyOf(data, data.length + length);
			System.arraycopy(bytes, 0, joined, data.length, length);
			data = joined;
		}

		synchronized int available() {
			return data.length;
		}

		synchronized int getSequence() {
			return sequence;
		}

		synchronized int read(byte[] buffer, int length) {
			int count = Math.min(length, data.length);
			System.arraycopy(data, 0, buffer, 0, count);
			take(count);
			return count;
		}

		synchronized boolean isEmpty() {
			return data.length == 0;
		}

		/** Drops the last length bytes: the silence that ends a recording. */
		synchronized void skip(int length) {
			data = Arrays.copyOf(data, data.length - Math.min(length, data.length));
		}

		synchronized void clear() {
			take(data.length);
		}

		private void take(int length) {
			int count = Math.min(length, data.length);
			data = Arrays.copyOfRange(data, count, data.length);
			sequence += count;
		}
	}

	/** The client report the server may ask for ("cr"); this client gathers none. */
	static final class ReportInfo {
		void reset() {
		}

		boolean isEnabled() {
			return false;
		}

		String getParams() {
			return "";
		}
	}
}
