/*
 * Holds one synthesizer's settings and state and drives its requests. synthesize and uploadGrammar
 * have the SpeechSynthesizerClient build a packet, and send it over this session's own HttpClient,
 * whose answers go back to that client. The constructor points the HttpClient at a fixed server
 * and wires the client and session to each other, so the client can reach the package-private
 * getters and state setters. When the packet cannot be built, the error goes to the listener's
 * onError and -1 is returned without sending. TimeSync is static, so all sessions share one clock
 * delta.
 */
package com.qq.wx.voice.synthesizer;

import android.content.Context;

import com.qq.wx.net.HttpClient;
import com.qq.wx.voice.util.DeviceInfo;
import com.qq.wx.voice.util.Hex;

import java.util.Random;

/**
 * Turns a text into speech (synthesize) or uploads a grammar for the recognizer (uploadGrammar);
 * the answers come to the listener.
 */
public class SynthesizerSession {
	/** The server's clock against this one, learned by the last auth of any session. */
	private static final TimeSync timeSync = new TimeSync();

	private final HttpClient httpClient = new HttpClient();
	private final SpeechSynthesizerClient client = new SpeechSynthesizerClient();
	private final DeviceInfo envInfo;
	private final String appId;
	private final byte[] key;
	private final SynthesizerListener listener;
	private final CrInfo crInfo = new CrInfo();
	private String ttsId = null;
	private int textType = 0;
	private int ttsFormat = 0;
	private int volume = 50;
	private int crState = -1;
	/** 0 while a request may hold the connection. */
	private int connectionState = -1;
	private int cancelState = 0;
	private volatile boolean done = false;
	/** The last request's cmd: 11 synthesis, 8 grammar upload. */
	private int lastCmd = 11;

	public SynthesizerSession(Context context, String appId, byte[] key, SynthesizerListener listener) {
		this.envInfo = new DeviceInfo(context);
		this.appId = appId;
		this.key = key;
		this.listener = listener;
		httpClient.setServerEx("tts.service.example".getBytes(), "tts.service.example".getBytes(), 80);
		httpClient.setListener(client);
		client.setSession(this);
		// Seeds the client with the delta the shared TimeSync holds when this session is made.
		client.setTimeDelta(timeSync.deltaTime);
	}

	public int synthesize(String text) {
		// Each synthesis gets a fresh id: the MD5 of the install id, the current time and a random
		// long, hex-encoded. uploadGrammar leaves the previous id in place.
		ttsId = Hex.encode(Hex.generateMD5((envInfo.getGuid() + System.currentTimeMillis() + new Random().nextLong()).getBytes()));
		textType = 0;
		return send(text, 0, 11, textType);
	}

	public int uploadGrammar(String grammar, int grammarType) {
		textType = grammarType;
		return send(grammar, 0, 8, grammarType);
	}

	private int send(String text, int offset, int cmd, int type) {
		try {
			lastCmd = cmd;
			byte[] packet = client.buildPacket(text, offset, cmd, type);
			// Set only after buildPacket succeeds, so a failed build leaves the connection state
			// as it was.
			connectionState = 0;
			return client.sendRequest(packet, cmd);
		} catch (SynthesizerException e) {
			e.printStackTrace();
			listener.onError(e.getErrorCode());
			return -1;
		}
	}

	/** Sends the last request again (a grammar upload stays one), from offset. */
	void requestSynthesis(String text, int offset, int textType) {
		// Reuses lastCmd, so a resend of a grammar upload goes out as cmd 8; offset lets the
		// resend start partway into the text.
		send(text, offset, lastCmd, textType);
	}

	void startPreRequest() {
		connectionState = 0;
		// Sends cmd 1 with no packet, marking the connection as held in the same way send() does.
		client.sendRequest(null, 1);
	}

	void releaseConnection() {
		// Ends any request in progress (its answer then carries -104) before the state is marked
		// free.
		httpClient.disconnect();
		connectionState = -1;
	}

	void onCancel() {
		cancelState = 0;
		connectionState = -1;
	}

	void clearState() {
		crState = -1;
	}

	void setDone(boolean done) {
		this.done = done;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	SynthesizerListener getListener() {
		return listener;
	}

	TimeSync getTimeSync() {
		return timeSync;
	}

	int getTextType() {
		return textType;
	}

	int getCrState() {
		return crState;
	}

	void setCrState(int crState) {
		this.crState = crState;
	}

	CrInfo getCrInfo() {
		return crInfo;
	}

	int getConnectionState() {
		return connectionState;
	}

	int getCancelState() {
		return cancelState;
	}

	byte[] getKey() {
		return key;
	}

	String getAppId() {
		return appId;
	}

	String getTtsId() {
		return ttsId;
	}

	DeviceInfo getEnvInfo() {
		return envInfo;
	}

	int getTtsFormat() {
		return ttsFormat;
	}

	int getVolume() {
		return volume;
	}

	static final class TimeSync {
		private volatile long deltaTime = 0;

		void setDeltaTime(long deltaTime) {
			this.deltaTime = deltaTime;
		}
	}

	/** The client report the server may ask for ("cr"); this client gathers none. */
	static final class CrInfo {
		private boolean enabled = false;

		void reset() {
		}

		void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		boolean isEnabled() {
			return enabled;
		}

		boolean isPending() {
			return false;
		}

		String toParams() {
			return "";
		}
	}
}
