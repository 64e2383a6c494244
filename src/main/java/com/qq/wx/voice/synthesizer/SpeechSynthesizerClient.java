/*
 * Runs one HTTP text-to-speech session: it builds encrypted request packets, sends them through
 * the session's HTTP client, and turns each asynchronous reply into listener callbacks.
 * onHttpResponse is the entry point for replies. It checks for cancellation, then the transport
 * error (handleErrorCode), then the HTTP status, and then dispatches by command to handleResponse.
 * Command 1 fetches a server timestamp for clock sync, command 8 posts a grammar, and command 11
 * fetches speech piece by piece, appending each piece to fragmentSpeech and requesting the next
 * offset until a piece matches the advertised length. setSession must be called first, because
 * nearly every method dereferences session.
 */
package com.qq.wx.voice.synthesizer;

import com.qq.wx.net.HttpClientListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SpeechSynthesizerClient implements HttpClientListener {
	private long serverTime = 0;
	/**
	 * Client seconds minus server seconds, set from each command-1 reply; buildPacket subtracts it
	 * from local time so request timestamps follow the server clock.
	 */
	private long timeDelta = 0;
	
	private String basePathDomain = "/cgi-bin/voicereco";
	private String basePathIp = "/cgi-bin/voicereco";
	/**
	 * The last path, body and command sent; handleErrorCode resends these unchanged after
	 * switching hosts.
	 */
	private String request_path = null;
	private int request_cmd = 11;
	
	private SynthesizerSession session = null;
	private byte[] request_body = null;
	private String dnsIp = null;
	private int dnsPort = 0;
	/**
	 * Set when a reply carries a "dns" override, and cleared on the first retry, so a failed
	 * request is resent at most once per override.
	 */
	private boolean needRetryDNS = false;
	
	/**
	 * When 1, the next successful command-1 reply restarts synthesis of text from offset 0;
	 * handleErrorBody sets it before re-authenticating.
	 */
	private int sendPreRequest = 0;
	private String text = null;
	/**
	 * Speech bytes gathered so far across command-11 replies; null means no partial result is
	 * pending.
	 */
	private byte[] fragmentSpeech = null;
	
	/**
	 * Lets the command-1 path retry once on 20103; reset to 0 after any reply handled without an
	 * early return.
	 */
	private int authRetryCount = 0;
	private int ttsErrCount = 0;
	/**
	 * reqStartTs is the first send time of the current synthesis (0 means none started); reqSendTs
	 * is the most recent send. Both are used by the speed and time-budget checks.
	 */
	private long reqStartTs = 0;
	private long reqSendTs = 0;
	
	public SpeechSynthesizerClient() {
	}
	
	/**
	 * Returns 0 when the reply should be processed, 1 when it was handled without an error (cancel
	 * or resend), and -1 after reporting an error and finishing. Example: with needRetryDNS true
	 * and errorCode 5, the host is switched to the fixed name on port 80, the stored request is
	 * resent, and 1 is returned.
	 */
	private int handleErrorCode(int errorCode)
	{
		if (0 == errorCode) {
			return 0;
		} else if (-104 == errorCode) {
			session.onCancel();
			return 1;
		}
		
		boolean retryNeeded = false;
		if (true == needRetryDNS) {
			// Only -103 or codes from 1 to 99 trigger the host switch; any other code falls
			// through to reporting.
			if (-103 == errorCode || (errorCode < 100 && errorCode > 0)) {
				needRetryDNS = false;
				retryNeeded = true;
				session.getHttpClient().setServerEx("tts.service.example".getBytes(),
						"tts.service.example".getBytes(), 80);
			}
		}
		
		if (retryNeeded) {
			try {
				// A null path means nothing has been sent yet, so there is nothing to resend.
				if (null == request_path) {
					session.getListener().onError(10190);
					finish(false);
					return -1;
				}
				session.getHttpClient().request(request_path.getBytes("UTF-8"), request_body, 1, request_cmd);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				session.getListener().onError(10190);
				finish(true);
				return -1;
			}
			
			return 1;
		} else {
			// Codes -103 and 10120 are remapped to -202 and -201; every other code reaches the
			// listener unchanged.
			if (-103 == errorCode) {
				session.getListener().onError(-202);
			} else if (10120 == errorCode) {
				session.getListener().onError(-201);
			} else {
				session.getListener().onError(errorCode);
			}
			
			finish(true);
			return -1;
		}
	}
	
	/**
	 * Returns 1 when a new pre-request was started, -1 after an error was reported, and 0
	 * otherwise. Command 1 syncs the clock, command 8 reports a grammar id, and command 11 appends
	 * speech and either requests more or delivers the full result.
	 */
	private int handleResponse(int httpCmd, byte[] data) throws JSONException
	{
		String jsonContent = null;
		JSONObject json = null;
		int ret = 0;

		try {
			if (null == data) {
				session.getListener().onError(10190);
				finish(true);
				return -1;
			} else if (1 == httpCmd) {
				jsonContent = new String(data, "UTF-8");
				json = new JSONObject(jsonContent);

				ret = 0;
				if (json.has("ret")) {
					ret = json.getInt("ret");
				}

				if(ret != 0) {
					// The first 20103 restarts the pre-request; a second one in a row is reported
					// as an error.
					if (20103 == ret && 0 == authRetryCount) {
						authRetryCount++;
						session.startPreRequest();
						return 1;
					}
                                        
					session.getListener().onError(ret);
					finish(true);
					return -1;
				}

				if(applyDnsConfig(json) != 0) {
					return -1;
				}
				
				if(applyCrFlag(json) != 0) {
					return -1;
				}
				
				if(json.has("timestamp") == false) {
					session.getListener().onError(10121);
					finish(false);
					return -1;
				}
				
				// The cast requires "timestamp" to be a JSON string. Example: client 1000 s and
				// server 990 s give a delta of 10, so later requests are stamped as local time
				// minus 10.
				serverTime = Long.parseLong((String) json.get("timestamp"));
				long clientTime = System.currentTimeMillis() / 1000;
				timeDelta = clientTime - serverTime;
				session.getTimeSync().setDeltaTime(timeDelta);
				
				session.releaseConnection();
				
				// Resumes a synthesis that was interrupted by re-authentication.
				if (1 == sendPreRequest) {
					sendPreRequest = 0;
					session.requestSynthesis(text, 0, session.getTextType());
				}
				session.setDone(true);
			} else if (8 == httpCmd) {
				jsonContent = new String(data, "UTF-8");
				json = new JSONObject(jsonContent);

				ret = 0;
				if (json.has("ret")) {
					ret = json.getInt("ret");
				}
				
				if(ret != 0) {
					return handleErrorBody(data);
				}
				
				if(applyDnsConfig(json) != 0) {
					return -1;
				}
				
				if(applyCrFlag(json) != 0) {
					return -1;
				}
				
				// State 0 is set by buildPacket when cr parameters were attached; a successful
				// reply clears the pending info and moves the state to -1.
				if (0 == session.getCrState()) {
					session.getCrInfo().reset();
					session.setCrState(-1);
				}
				
				String grammarID = null;
				if(json.has("grammar_id")) {
					grammarID = json.getString("grammar_id");
					GrammarResult result = new GrammarResult();
					result.grammarID = grammarID;
					session.getListener().onGrammarResult(result);
				}
			} else if (11 == httpCmd) {
				// The reply layout is a JSON header, then a NUL byte, then speech bytes. A missing
				// NUL, or a NUL at index 0 (empty header), is handled as an error body.
				int idx = indexOfNul(data);
				if(-1 == idx || 0 >= idx) {
					return handleErrorBody(data);
				}
				
				byte[] b = new byte[idx];
				int pos = 0;
				int len;
				int totalLength;

				System.arraycopy(data, 0, b, 0, idx);
				jsonContent = new String(b, "UTF-8");
				json = new JSONObject(jsonContent);
				b = null;

				ret = 0;
				if (json.has("ret")) {
					ret = json.getInt("ret");
				}

				len = 0;
				if (json.has("length")) {
					len = json.getInt("length");
				}
				
				if(ret != 0) {
					return handleErrorBody(data);
				}
				
				if(applyDnsConfig(json) != 0) {
					return -1;
				}
				
				if(applyCrFlag(json) != 0) {
					return -1;
				}

				if (0 == session.getCrState()) {
					session.getCrInfo().reset();
					session.setCrState(-1);
				}
				
				// Counts the speech bytes after the NUL. Example: a 1010-byte reply with the NUL
				// at index 9 gives 1000 bytes.
				int copyLength = data.length - idx - 1;
				if (null == fragmentSpeech) {
					fragmentSpeech = new byte[copyLength];
					System.arraycopy(data, idx + 1, fragmentSpeech, 0, copyLength);
					totalLength = copyLength;
				} else {
					totalLength = fragmentSpeech.length + copyLength;
					b = new byte[totalLength];
					System.arraycopy(fragmentSpeech, 0, b, 0, fragmentSpeech.length);
					System.arraycopy(data, idx + 1, b, fragmentSpeech.length, copyLength);
					fragmentSpeech = b;
				}
				
				// A piece whose size differs from "length" means more speech remains, and the next
				// request asks from offset totalLength, the total gathered so far.
				if (copyLength != len) {
					boolean goodNetwork = true;
					long current = System.currentTimeMillis();
					long totalConsume = current - reqStartTs;
					long consume = current - reqSendTs;
					// Counts pieces that took at least a second and ran above 1000 bytes per
					// second. Example: 3000 bytes in 2000 ms gives 1500 per second. The third
					// counted piece stops the synthesis.
					if (consume >= 1000 && (copyLength/(consume/1000)) > 1000) {
						ttsErrCount++;
						if (ttsErrCount > 2) {
							goodNetwork = false;
							ttsErrCount = 0;
							reqStartTs = 0;
						}
					}
					// The whole synthesis has a budget of len/1000 seconds. Example: with length
					// 5000, a request still running after 6 seconds stops with -401.
					if (goodNetwork && ((totalConsume/1000) > (len/1000) ||
							len/10000 + 2 < 0)){
						goodNetwork = false;
						ttsErrCount = 0;
						reqStartTs = 0;
					}
					if (false == goodNetwork) {
						session.getListener().onError(-401);
						finish(true);
						
						return -1;
					} else {						
						session.requestSynthesis(text, totalLength, session.getTextType());
						return 0;
					}
				} else if (copyLength == len) {
					SpeechSynthesizerResult result = new SpeechSynthesizerResult();
					b = new byte[fragmentSpeech.length];
					System.arraycopy(fragmentSpeech, 0, b, 0, fragmentSpeech.length);
					result.speech = b;
					b = null;
					fragmentSpeech = null;
					ttsErrCount = 0;
					reqStartTs = 0;

					session.getListener().onSynthesizerResult(result);
					session.setDone(true);
				}
			}

			authRetryCount = 0;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			session.getListener().onError(10101);
			finish(false);

			return -1;
		}
		return 0;
	}
	
	/**
	 * Sets the cr enabled flag from "cr" (1 means on, any other integer means off) and leaves it
	 * unchanged when the key is absent. Returns -1 after reporting 10101 if the value is not an
	 * integer.
	 */
	private int applyCrFlag(JSONObject json) {
		try {
			if(json.has("cr")) {
				if(json.getInt("cr") == 1) {
					session.getCrInfo().setEnabled(true);
				} else {
					session.getCrInfo().setEnabled(false);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			session.getListener().onError(10101);
			finish(false);
			
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Uses only the first "host:port" entry. Example: "a:8080" points the client at a on port 8080
	 * and arms one retry. Entries that don't split into exactly two parts are ignored, and a
	 * non-numeric port reports 10101.
	 */
	private int applyDnsConfig(JSONObject json) {
		try{
			if(json.has("dns")) {
				JSONArray array = json.getJSONArray("dns");
				if(array.length() > 0) {
					String dnsNetAddr = new String(array.getString(0));
					String[] splitString = dnsNetAddr.split(":");
					if(splitString.length == 2) {
						dnsIp = splitString[0];
						dnsPort = Integer.parseInt(splitString[1]);
						session.getHttpClient().setServerEx(dnsIp.getBytes(),
								"tts.service.example".getBytes(), dnsPort);
						needRetryDNS = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			session.getListener().onError(10101);
			finish(false);
			return -1;
		}
		
		return 0;
	}
	 
	/**
	 * Releases the connection only when its state is 0, and marks the session as not done when
	 * recycleObject is true. Always returns 0, and resets the network-speed counters.
	 */
	private int finish(boolean recycleObject) {
		if(session.getConnectionState() == 0) {
			session.releaseConnection();	
		}
		if (recycleObject) {
			session.setDone(false);
		}
		ttsErrCount = 0;
		reqStartTs = 0;
		
		return 0;
	}
	
	/**
	 * Parses the whole body as JSON and maps its "ret" to an outcome. Returns 1 when
	 * re-authentication was started and -1 in every other case.
	 */
	private int handleErrorBody(byte[] b) {
		int rc = 0;
		String jsonContent = null;
		JSONObject json = null;
		try {
			jsonContent = new String(b, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			session.getListener().onError(10101);
			finish(false);
			
			return -1;
		}

		try {
			json = new JSONObject(jsonContent);

			if (json.has("ret")) {
				rc = json.getInt("ret");
			} else {
				rc = 0;
			}

			// Sets sendPreRequest so that the command-1 success path restarts synthesis once the
			// pre-request succeeds.
			if (20103 == rc || 40001 == rc) {
				authRetryCount = 1;
				sendPreRequest = 1;
				session.startPreRequest();
				return 1;
			} else if (20102 == rc || 20205 == rc || 20605 == rc || 20206 == rc) {
				session.getListener().onError(-204);
				finish(false);
				session.setDone(true);
				return -1;
			} else if (40002 == rc) {
				session.getListener().onError(-203);
				finish(false);
				session.setDone(true);
				return -1;
			} else if (30302 == rc) {
				session.getListener().onError(-302);
				finish(false);
				session.setDone(true);
				return -1;
			} else {
				// Codes not listed above clear the session state, are reported as-is, and then
				// reach the shared finish below.
				session.clearState();
				session.getListener().onError(rc);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			session.getListener().onError(10101);
			finish(false);

			return -1;
		}
		
		finish(false);
		session.setDone(true);
		return -1;
	}
	
	/**
	 * Closing the gzip stream also closes out; a ByteArrayOutputStream still returns its bytes
	 * after close.
	 */
	private static void gzipCopy(InputStream in, OutputStream out) throws IOException {
		GZIPOutputStream gout = new GZIPOutputStream(out);
		final int BUF_SIZE = 1024;
		byte[] b = new byte[BUF_SIZE];
		int len = 0;
		while ((len = in.read(b, 0, b.length)) != -1) {
			gout.write(b, 0, len);
		}
		gout.finish();
		gout.flush();
		gout.close();
	}

	/**
	 * The plaintext is the header in the platform charset, a 0 byte, and the first encodeBodyLen
	 * body bytes; the body is skipped when that length is not positive or exceeds the body. The
	 * output is byte 1 followed by the ciphertext. encrypt either returns bytes or throws, so the
	 * result is never empty.
	 */
	private byte[] encodePacket(String header, byte[] body, int encodeBodyLen)
			throws SynthesizerException {

		ByteArrayOutputStream bos = null;

		byte b = 0;
		byte[] data = null;

		try {
			bos = new ByteArrayOutputStream();

			bos.write(header.getBytes());
			bos.write(b);

			if (null != body) {
				if(encodeBodyLen > 0 && body.length>0 && body.length>=encodeBodyLen) {
					bos.write(body, 0, encodeBodyLen);
				}
			}
			bos.flush();

			byte[] tmpBuf = encrypt(bos.toByteArray());
			bos.reset();

			if (null != tmpBuf) {
				b = (byte) 1;
				bos.write(b);
				bos.write(tmpBuf);
			}

			bos.flush();
			data = bos.toByteArray();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new SynthesizerException(10118, e.getMessage(), e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new SynthesizerException(10117, e.getMessage(), e);
		} finally {
			if (null != bos) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return data;
	}
	
	/**
	 * Builds a 16-byte AES key from the session key, so longer keys are cut to 16 bytes. PKCS5
	 * padding rounds the output up to a multiple of 16: 20 bytes become 32.
	 */
	private byte[] encrypt(byte[] src) throws SynthesizerException {
		try {
			byte keyBytes[] = new byte[16];

			byte[] bKey = session.getKey();

			int keyLen = 0;
			if (null == bKey) {
				keyLen = 0;
			} else {
				keyLen = bKey.length;
			}

			// key bytes beyond the session key are padded with 123
			for (int i = 0; i < 16; i++) {
				if (i < keyLen) {
					keyBytes[i] = bKey[i];
				} else {
					keyBytes[i] = 123;
				}
			}

			SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);

			return cipher.doFinal(src);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SynthesizerException(e.getMessage());
		}
	}

	/**
	 * Any status other than 200 is passed to the listener as the error code itself.
	 */
	private int checkResponseCode(int httpResponseCode) {
		if(200 == httpResponseCode) {
			return 0;
		} else {
			session.getListener().onError(httpResponseCode);
			finish(true);
			
			return -1;
		}
	}

	/**
	 * Returns the index of the first zero byte, or -1 for null input or when no zero byte is
	 * found.
	 */
	private static int indexOfNul(byte[] b) {
		int ret = -1;
		int idx = -1;

		if (null == b) {
			return -1;
		}

		for (int i = 0; i < b.length; i++) {
			if (b[i] == 0) {
				ret = 0;
				idx = i;
				break;
			}
		}

		if (idx == b.length) {
			return -1;
		}
		if (0 != ret) {
			return -1;
		}

		return idx;
	}
	
	public final int setSession(SynthesizerSession session) {
		this.session = session;
		
		return 0;
	}
	
	/**
	 * Command 1 builds the domain path. Commands 8 and 11 build the versioned query and record the
	 * send time. For any other command, the previously stored path and body are sent again under
	 * the given cmd, and nothing is sent if no path was stored.
	 */
	public final int sendRequest(byte[] buf, int cmd) {
		String opts;
		if(cmd == 1) {
			opts = "?cmd=1&appid=" + session.getAppId();
			request_path = basePathDomain + opts;
			request_body = buf;
			request_cmd = cmd;
		} else if(11 == cmd || 8 == cmd) {
			reqSendTs = System.currentTimeMillis();
			// Set only on the first send, so the time budget covers every piece of one synthesis.
			if (reqStartTs == 0) {
				reqStartTs = reqSendTs;
			}
			opts = ("version=1.0&cmd=" + cmd) + ("&appid=" + session.getAppId()) + ("&tts_id=" + session.getTtsId()) 
					+ ("&os=" + session.getEnvInfo().getOs()) + "&sdk_src=0" 
					+ ("&osver=" + session.getEnvInfo().getOsVersion())
					+ ("&net=" + session.getEnvInfo().getNetName()) 
					+ "&sdk_ver=" + "2.0.4";
			
			request_path = basePathIp + "?" + opts;
			request_body = buf;
			request_cmd = cmd;
		}

		if(null != request_path) {
			try {
				session.getHttpClient().request(request_path.getBytes("UTF-8"), request_body, 1, cmd);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				session.getListener().onError(10190);
				finish(true);

				return -1;
			}
		}
		
		return 0;
	}

	protected final void setTimeDelta(long timeDelta) {
		this.timeDelta = timeDelta;
	}
	
	/**
	 * Returns null for command 1 and for unknown commands. offset is the number of speech bytes
	 * already received, and it goes into the command-11 query.
	 */
	public final byte[] buildPacket(String text, int offset, int cmd, int grammarType)
			throws SynthesizerException {
		byte[] textBytes = null;
		int textByteLen = 0;

		byte[] contentBody = null;
		int contentLen = 0;
		
		int compressed = 1;
		int samples_per_sec ;
		
		if(1 == cmd) {
			return null;
		}
		
		// grammar request
		if(8 == cmd) {
			this.text = text;
			StringBuilder opts = new StringBuilder();
			
			long requestTime = System.currentTimeMillis() / 1000 - timeDelta;
			
			textBytes = text.getBytes();
			textByteLen = textBytes.length;
			
			String netType = session.getEnvInfo().getNetType();
			// A "2g" network asks for 8000 samples per second; any other value, or null, asks for
			// 16000.
			if (null != netType && netType.equals("2g")){
				samples_per_sec = 8000;
			} else {
				samples_per_sec = 16000;
			}
						
			opts.append("&appid=");
			opts.append(session.getAppId());
			opts.append("&timestamp=");
			opts.append(requestTime);
			opts.append("&samples_per_sec=");
			opts.append(samples_per_sec);
			opts.append("&grammar_len=");
			opts.append(textByteLen);
			opts.append("&grammar_type=");
			opts.append(grammarType);
			opts.append("&comp=");
			opts.append(0);
			opts.append("&device_info=");
			opts.append(session.getEnvInfo().getDeviceInfo());
			opts.append("&guid=");
			opts.append(session.getEnvInfo().getGuid());
			opts.append("&siginfo=");
			opts.append(session.getEnvInfo().getSigInfo());
			
			// cr parameters are attached only while pending, and state 0 records that they went
			// out until a reply clears them.
			if(session.getCrInfo().isEnabled()) {
				if(session.getCrInfo().isPending()) {
					opts.append(session.getCrInfo().toParams());
					session.setCrState(0);
				}
			}

			return encodePacket(opts.toString(), textBytes, textByteLen);
		}
		
		// synthesis request; texts longer than 200 bytes are gzipped when that makes them smaller
		if (11 == cmd) {
			this.text = text;
			StringBuilder opts = new StringBuilder();

			long requestTime = System.currentTimeMillis() / 1000 - timeDelta;
			
			byte[] gzipContent = null;

			textBytes = text.getBytes();
			
            // Example: a 300-byte text that gzips to 180 bytes is sent with comp=1 and
            // text_length=180; a 150-byte text, or one that doesn't shrink, is sent raw with
            // comp=0.
            if(textBytes.length > 200){
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(textBytes);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    gzipCopy(bais, baos);
                    gzipContent = baos.toByteArray();
                    baos.flush();
                    baos.close();
                    bais.close();
                    if(gzipContent.length < textBytes.length){
                    	contentBody = gzipContent;
                    } else {
                    	contentBody = textBytes;
                    	compressed = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A compression failure yields null instead of a packet.
                    return null;
                }
            }else{
            	contentBody = textBytes;
            	compressed = 0;
            }
            
			if(contentBody != null) {
				contentLen = contentBody.length;
			}

			opts.append("&appid=");
			opts.append(session.getAppId());
			opts.append("&timestamp=");
			opts.append(requestTime);
			opts.append("&device_info=");
			opts.append(session.getEnvInfo().getDeviceInfo());
			opts.append("&guid=");
			opts.append(session.getEnvInfo().getGuid());
			opts.append("&siginfo=");
			opts.append(session.getEnvInfo().getSigInfo());
			opts.append("&tts_format=");
			opts.append(session.getTtsFormat());
			opts.append("&text_length=");
			opts.append(contentLen);
			opts.append("&offset=");
			opts.append(offset);
			opts.append("&comp=");
			opts.append(compressed);
			opts.append("&volume=");
			opts.append(session.getVolume());
						
			if(session.getCrInfo().isEnabled()) {
				if(session.getCrInfo().isPending()) {
					opts.append(session.getCrInfo().toParams());					
					session.setCrState(0);
				}
			}
			
			return encodePacket(opts.toString(), contentBody, contentLen);
		} 

		return null;
	}

	@Override
	public final void onHttpResponse(int cmd, int errorCode, int responseCode, byte[] body) {
		// Cancellation is checked before errors, so a cancelled request reports only onCancel.
		if (session.getCancelState() == 1) {
			session.onCancel();
			return;
		}
		
		int rc = handleErrorCode(errorCode);
		if(0 != rc) {
			return;
		}
		
		int rc2 = checkResponseCode(responseCode);
		if(0 != rc2) {
			
			/**@brief Protocol error*/
			
			return;
		}
		
		try{
			// A malformed JSON reply is reported as 10101 without marking the session not done.
			rc = handleResponse(cmd, body);
		} catch(JSONException e) {
			e.printStackTrace();
			session.getListener().onError(10101);
			finish(false);
			return;
		}	
	}
}
