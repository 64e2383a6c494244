/*
 * Sends the recognizer's HTTP requests and handles their responses in the client callback. A cmd 1
 * handshake returns a server timestamp, stored as a time offset, after which the sender's state
 * becomes 1 and it is woken to send chunks. Each cmd 6 request carries a parameter string and
 * audio, AES-encrypted by buildRequestBody. A chunk response either delivers the result and ends
 * the session, or acknowledges an offset that frees the next send or resends pendingChunk, or maps
 * an error code to a callback. init must be called before sendRequest.
 */
package com.qq.wx.voice.recognizer;

import android.text.TextUtils;

import com.qq.wx.net.HttpClientListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VoiceUploader implements HttpClientListener {
	private long timestamp = 0;
	/**
	 * Local seconds minus server seconds from the handshake; buildChunkRequest subtracts it so
	 * request timestamps follow the server clock.
	 */
	private long timeOffset = 0;
	private String url = null;
	private AudioSender recognizer = null;
	private RecognizerSession session = null;
	/**
	 * Sequence of the last chunk built, compared with ack_offset in chunk responses.
	 */
	private int sequence = 0;
	private String dnsHost = null;
	private int dnsPort = 0;
	/**
	 * Set after the server redirected to another host:port; a later failure then switches back to
	 * the default server once.
	 */
	private boolean dnsRefreshed = false;
	/**
	 * Allows one retry of the start request after ret 20103 or 40001; cleared when a response is
	 * handled to the end.
	 */
	private int retryCount = 0;
	/**
	 * Copy of the last built chunk, kept so it can be rebuilt and resent; cleared once resent.
	 */
	private PendingChunk pendingChunk;
	private final class PendingChunk {
		public byte[] data;
		public int length;
		public int isEnd;
		public int sequence;

		public PendingChunk(byte[] msgBody, int dataLength, int seq, int isEnd) {
			this.length = dataLength;
			this.isEnd = isEnd;
			this.sequence = seq;
			this.data = null;
			if (msgBody != null && msgBody.length > 0) {
				data = new byte[msgBody.length];
				System.arraycopy(msgBody, 0, data, 0, msgBody.length);
			}
		}
	}
	/**
	 * Returns 0 when the response should be parsed, 1 when the code was handled and nothing more
	 * is needed here, and -1 after reporting an error and finishing the session.
	 */
	private final int handleResultCode(int errorCode) {
		if (errorCode == 0) {
			return 0;
		}
		if (-104 == errorCode) {
			session.notifyState(32);
			return 1;
		}
		boolean useDefaultDns = false;
		// Only -103 or a code from 1 to 99 while a redirect is active triggers the fallback; the
		// flag is cleared so a second failure is reported instead.
		if (dnsRefreshed && ((-103 == errorCode) || ((errorCode < 100) && (errorCode > 0)))) {
			dnsRefreshed = false;
			session.getHttpClient().setServerEx(VoiceConfig.defaultHost.getBytes(), VoiceConfig.serverDomain.getBytes(), VoiceConfig.defaultPort);
			useDefaultDns = true;
		}
		// the redirected server failed: resend the pending chunk to the default server
		if (useDefaultDns) {
			if (url == null || pendingChunk == null) {
				if (url == null) {
					session.callback.onError(10123);
				} else {
					session.callback.onError(10124);
				}
				finishRequest(false);
				return -1;
			}
			byte[] httpReqBody= null;
			try {
				// Rebuilding refreshes the timestamp and stores a new pendingChunk, which is
				// cleared after the send.
				httpReqBody = buildChunkRequest(pendingChunk.data, pendingChunk.length,
						pendingChunk.sequence, pendingChunk.isEnd);
			} catch (RecognizerException e1) {
				e1.printStackTrace();
			}
			if (httpReqBody == null) {
				session.callback.onError(10122);
				finishRequest(false);
				return -1;
			}
			sendRequest(httpReqBody,6);
			pendingChunk = null;
			return 1;
		}
		// -103 is reported as -202 and 10120 as -201; any other code is passed through unchanged.
		if (-103 == errorCode) {
			session.callback.onError(-202);
		} else if (10120 != errorCode) {
			session.callback.onError(errorCode);
		} else {
			session.callback.onError(-201);
		}
		finishRequest(true);
		return -1;
	}
	/**
	 * Returns 0 when handling continues or completes, 1 when a retry was sent, and -1 after an
	 * error finished the session; any exception while parsing, including a bad port number,
	 * reports 10101.
	 */
	private int handleResponseBody(int cmd, byte[] httpRes) throws JSONException {
		String outputStr = null;
		JSONObject jsonObj = null;
		if ( null == httpRes ) {
			session.callback.onError(10125);
			finishRequest(true);
			return -1;
		}
		try {
			outputStr = new String(httpRes,"UTF-8");
			jsonObj = new JSONObject(outputStr);		
			if (VoiceConfig.rawResult == false) {
				// the server may redirect further requests to another host:port
				if (jsonObj.has("dns")) {
					JSONArray dns = jsonObj.getJSONArray("dns");
					if (dns.length()>0) {
						String dns0 = dns.getString(0);
						// A value such as host:8080 gives host and port 8080; anything that does
						// not split into exactly two parts is ignored.
						String[] dnsPair = dns0.split(":");
						if (dnsPair.length == 2) {
							dnsHost = dnsPair[0];
							dnsPort = Integer.parseInt(dnsPair[1]);
							session.getHttpClient().setServerEx(dnsHost.getBytes(), VoiceConfig.serverDomain.getBytes(), dnsPort);
							dnsRefreshed = true;
							// The current connection is dropped so the next request goes to the
							// new server.
							if (recognizer.ready) {
								recognizer.ready = false;
								session.getHttpClient().disconnect();
							}
						}
					}
				}
			}
			if (jsonObj.has("cr")) {
				if (jsonObj.getInt("cr") == 1) {
					session.crEnabled = true;
				} else {
					session.crEnabled = false;
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
			session.callback.onError(10101);
			finishRequest(false);
			return -1;
		}
    	if (1 == cmd) {
    		int err = 0;
    		if (jsonObj.has("ret")) {
                err = jsonObj.getInt("ret");
			}
    		if (0 != err) {
    			// ret 20103 or 40001 gets one retry of the start request; a second failure or any
    			// other code ends the session.
    			if (((20103 != err) && (40001 != err)) || retryCount != 0) {
        			session.callback.onError(err);
        			finishRequest(false);
        			return -1;
    			}
    			retryCount = 1;
    			recognizer.sendStart();
    			return 1;
    		}
    		if (jsonObj.has("timestamp") == false) {
    			session.callback.onError(10121);
    			finishRequest(false);
    			return -1;
    		}
			// Example: a server timestamp of 1000 with a local time of 1005 s gives offset 5, so
			// chunk timestamps become local time minus 5.
			timestamp = Long.parseLong((String)jsonObj.get("timestamp"));
			timeOffset = System.currentTimeMillis()/1000 - timestamp;
			session.setTimeOffset(timeOffset);
    		// Setting state 1 and sendState -1 and then waking the sender lets its loop start
    		// sending queued chunks.
    		synchronized (session.dataLock) {
    			recognizer.state = 1;
    			recognizer.sendState = -1;
			}
    		recognizer.wakeUp();
    		session.setActive(true);
    	} else if (6 == cmd) {
    		int ret;
    		if (jsonObj.has("ret")) {
				ret = (Integer) jsonObj.get("ret");
			} else {
				ret = 0;
			}
    		// 20103 puts the sender back to state -1, which makes its loop send a new start
    		// request, and discards buffered audio.
    		if ( 20103 == ret) {
    			synchronized (recognizer.lock) {
    				recognizer.state = -1;
    				session.audioBuffer.clear();
    			}
    		} else if (0 == ret) {
    			if (jsonObj.has("res")) {
    				VoiceRecognizerResult result = null;
    				if (VoiceConfig.rawResult == false) {
						// ackState 0 means report parameters went with the final chunk; the report
						// is reset once a result arrives.
						if (recognizer.ackState == 0) {
							session.reportInfo.reset();
							recognizer.ackState = -1;
						}
						try {
							result = parseResult(jsonObj);
						} catch (JSONException e) {
							e.printStackTrace();
							session.callback.onError(10101);
							finishRequest(false);
							return -1;
						}
    				} else {
    					result = new VoiceRecognizerResult();
    					result.type = 1;
    					result.httpRes = httpRes;
    				}
					session.callback.onResult(result);
					session.setActive(true);
    				recognizer.disconnectAndWake();
    				session.finish();
    				return 0;	
    			} else if (jsonObj.has("ack_offset")) {
    				int offset = 0;
					try {
						offset = jsonObj.getInt("ack_offset");
					} catch (JSONException e) {
						e.printStackTrace();
						session.callback.onError(10101);
						finishRequest(false);
						return -1;
					}
					// An ack_offset equal to the last sent sequence resends pendingChunk, a
					// smaller one is an error, and a larger one frees the sender for its next
					// chunk; e.g. with sequence 4160, an ack of 4160 resends and 6240 releases.
					if (offset == sequence) {
						if (url == null || pendingChunk == null) {
			    			if (url == null) {
		    					session.callback.onError(10123);
			    			} else {
		    					session.callback.onError(10124);
			    			}
			    			finishRequest(false);
							return -1;
						}
						byte[] reqBody = null;
						try {
							reqBody = buildChunkRequest(pendingChunk.data, pendingChunk.length,
									pendingChunk.sequence, pendingChunk.isEnd);
						} catch (RecognizerException e1) {
							e1.printStackTrace();
						}
						if (reqBody == null) {
	    					session.callback.onError(10122);
			    			finishRequest(false);
							return -1;
						}
						sendRequest(reqBody, 6);
						session.setActive(true);
						pendingChunk = null;
					} else if (offset < sequence) {
						session.callback.onError(-202);
						finishRequest(false);
						return -1;
					} else {
						synchronized (recognizer.lock) {
							recognizer.sendState = -1;
						}
					}
				}
    			recognizer.wakeUp();
			} else {
				// The listed codes map to -204, -203 and -302; any other code stops the sender and
				// aborts recording before reporting it.
				if ((20102 == ret) || (20205 == ret) || (20605 == ret) || (20206 == ret)) {
					session.callback.onError(-204);
				} else if (40002 == ret) {
					session.callback.onError(-203);
				} else if (30302 == ret) {
					session.callback.onError(-302);
				} else {
					synchronized (recognizer.lock) {
						recognizer.running = false;
						session.abortRecording();
						session.callback.onError(ret);
					}
				}
    			finishRequest(false);
    			return -1;
			}
    	}
    	retryCount = 0;
    	return 0;
	}
	/**
	 * Puts a start request still in flight back to state -1, marks the session inactive when
	 * asked, then disconnects and finishes the session.
	 */
	private final int finishRequest(boolean dispatchImmediately) {
		if (recognizer.state == 0) {
			recognizer.state = -1;
		}
		if (dispatchImmediately) {
			session.setActive(false);
		}
		recognizer.disconnectAndWake();
		session.finish();
		return 0;
	}
	/**
	 * Fills words only when voice_id is missing, empty or equal to this sender's id; otherwise, or
	 * when there are no sentences, words stays null.
	 */
	private VoiceRecognizerResult parseResult(JSONObject jsonObj) throws JSONException {
		VoiceRecognizerResult result = new VoiceRecognizerResult();
		String voiceId = null;
		if (jsonObj.has("voice_id")) {
			voiceId = jsonObj.getString("voice_id");
		}
		if (recognizer.sessionId.equals(voiceId) || TextUtils.isEmpty(voiceId)) {
			JSONArray sentences = jsonObj.getJSONObject("res").getJSONArray("sentences");
			int size = sentences.length();
			if (size > 0) {
				result.words = new ArrayList<VoiceRecognizerResult.Word>();
			}
			for (int i = 0; i < size; i++) {
				JSONObject item = sentences.getJSONObject(i);
				if (item != null) {
					VoiceRecognizerResult.Word word = new VoiceRecognizerResult.Word();
					word.text = item.getString("text");
					result.words.add(word);
				}
			}
		}
		return result;
	}
	/**
	 * Before encryption the layout is the parameter string, a zero byte, then dataLen audio bytes,
	 * which are skipped when data is shorter or empty; the output is a byte 1 followed by the AES
	 * ciphertext.
	 */
	private byte[] buildRequestBody(String paramStr, byte[] data, int dataLen) throws RecognizerException {
		byte[] output = null;
		byte[] encoded = null;
		ByteArrayOutputStream stream = null;
		try {
			stream = new ByteArrayOutputStream();
			stream.write(paramStr.getBytes());
			stream.write(0);
			if (data != null && dataLen > 0 && data.length > 0 && data.length >= dataLen) {
		    	stream.write(data, 0, dataLen);
			}
			stream.flush();
			byte[] byteArrayToEncode = stream.toByteArray();
			encoded = encryptAes(byteArrayToEncode);
			stream.reset();
			if (encoded != null) {
		    	stream.write(1);
				stream.write(encoded);
			}
			stream.flush();
			output = stream.toByteArray();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new RecognizerException(10118, e.getMessage(), e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RecognizerException(10117, e.getMessage(), e);
		} catch (RecognizerException e) {
			throw e;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return output;
	}
	/**
	 * Encrypts with AES in ECB mode and PKCS5 padding under the 16-byte key built below; any
	 * cipher failure becomes RecognizerException 10119.
	 */
	private byte[] encryptAes(byte[] data) throws RecognizerException {
		byte[] encodedContent = null;
		byte[] secKey = new byte[16];
		int key_len = session.secretKey != null ? session.secretKey.length : 0;
		// the session key is padded with 123 up to 16 bytes
		for (int i = 0; i < 16; i++) {
			if (i < key_len) {
				secKey[i] = session.secretKey[i];
			} else {
				secKey[i] = 123;
			}
		}
		try {
			SecretKeySpec key = new SecretKeySpec(secKey, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,key);
			encodedContent = cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RecognizerException(10119, e.getMessage());
		}
		return encodedContent;
	}
	public final int init(AudioSender recognizer, RecognizerSession requester) {
		this.recognizer = recognizer;
		this.session = requester;
		return 0;
	}
	/**
	 * Sets url by command; for a cmd other than 1, 2 or 6 the previous url, if any, is reused.
	 * Returns 0 unless URL encoding fails, which ends the session.
	 */
	public final int sendRequest(byte[] httpReqBody,int cmd) {
		int ret = 0;
		if (cmd == 1) {
			url = VoiceConfig.serverUrl + "?" +"cmd=1&appid=" + session.appId;
		} else if (cmd == 2) {
			url = VoiceConfig.serverUrl + "?" +"cmd=2&appid=" + session.appId;
		} else if (cmd == 6) {
			url = VoiceConfig.serverUrl + "?" + "version=2.0&cmd=6&appid=" + session.appId +
				  "&voice_id=" + recognizer.sessionId + "&os=" + session.deviceInfo.getOs() + "&sdk_src=" +
					0 + "&osver=" + session.deviceInfo.getOsVersion() + "&net=" + session.deviceInfo.getNetName() + "&sdk_ver=" + "2.0.4";
		}
		if (url != null) {
			try {
				this.session.getHttpClient().request(url.getBytes("UTF-8"), httpReqBody, 1, cmd);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				session.callback.onError(10126);
				finishRequest(true);
				return -1;
			}
		}
		return ret;
	}
	public final void setTimeOffset(long timeOffset) {
		this.timeOffset = timeOffset;
	}
	/**
	 * Records the chunk as pendingChunk and its sequence for acks and resends; len carries the raw
	 * PCM byte count while the body carries the encoded bytes.
	 */
	public final byte[] buildChunkRequest(byte[] audiodata, int audioLen,
									int sequence, int isEnd) throws RecognizerException {
		pendingChunk = new PendingChunk(audiodata, audioLen, sequence, isEnd);
		this.sequence = sequence;
		StringBuilder builderTemp = new StringBuilder();
		long timeStamp = System.currentTimeMillis()/1000 - timeOffset;
		builderTemp.append("&appid=");
		builderTemp.append(session.appId);
		builderTemp.append("&timestamp=");
		builderTemp.append(timeStamp);
		builderTemp.append("&seq=");
		builderTemp.append(sequence);
		builderTemp.append("&len=");
		builderTemp.append(audioLen);
		builderTemp.append("&samples_per_sec=");
		builderTemp.append(session.sampleRate);
		builderTemp.append("&bits_per_sample=");
		builderTemp.append("16");
		builderTemp.append("&result_type=");
		builderTemp.append(session.resultType);
		builderTemp.append("&max_result_count=");
		builderTemp.append(session.maxResultCount);
		builderTemp.append("&end=");
		builderTemp.append(String.valueOf(isEnd));
		builderTemp.append("&device_info="); 
		builderTemp.append(session.deviceInfo.getDeviceInfo());
		builderTemp.append("&guid=");
		builderTemp.append(session.deviceInfo.getGuid());
		builderTemp.append("&siginfo=");
		builderTemp.append(session.deviceInfo.getSigInfo());
		String grammarId = session.getGrammarId();
		if (grammarId != null) {
			builderTemp.append("&grammar_id=");
			builderTemp.append(grammarId);
		}
		if (session.reportInfo.isEnabled() == true) {
			// Report parameters are attached only to the final chunk, and only when reporting is
			// enabled and the server set cr to 1.
			if ((isEnd == 1)&&(session.crEnabled == true)) {
				builderTemp.append(session.reportInfo.getParams());
				recognizer.ackState = 0;
			}
		}
		// Type 5 matches the AMR encoding the sender uses on 2g, and type 4 its Speex encoding.
		if (session.deviceInfo.getNetType() == "2g")
		{
			builderTemp.append("&voice_file_type=5&voice_encode_type=5");
		} else {
			builderTemp.append("&voice_file_type=4&voice_encode_type=4");
		}
		int length = (audiodata != null) ? audiodata.length : 0;
		byte[] paramBuffer = null;
		try {
			paramBuffer = buildRequestBody(builderTemp.toString(), audiodata, length);
		} catch (RecognizerException e) {
			throw new RecognizerException(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new RecognizerException(10115, e.getMessage());
		}
		return paramBuffer;
	}
	/**
	 * Responses are processed only when session.status is neither 1 nor 2, and status 2 also
	 * notifies state 32 and finishes the session. After that, errorCode, a non-200 HTTP status and
	 * finally the body are handled, each stopping at the first failure.
	 */
	@Override
	public final void onHttpResponse(int cmd,
		  int errorCode,
		  int httpStatus,
		  byte[] msgBody) {
		boolean cancelled = false;
		if (session.status != 1) {
			if (session.status == 2) {
				cancelled = true;
				session.notifyState(32);
				session.finish();
				session.status = 2;
			}
		} else {
			cancelled = true;
		}
		if (cancelled) {
			return;
		}
		if (this.handleResultCode(errorCode) != 0) {
			return;
		}
		int statusHandled = 0;
		if ( 200 != httpStatus ) {
			session.callback.onError(httpStatus);
			finishRequest(true);
			statusHandled = -1;
		}
		if (statusHandled != 0) {
			return;
		}
		try {
			handleResponseBody(cmd, msgBody);
			return;
		} catch (JSONException e) {
			e.printStackTrace();
			session.callback.onError(10101);
			finishRequest(false);
			return;
		}
	}
}
