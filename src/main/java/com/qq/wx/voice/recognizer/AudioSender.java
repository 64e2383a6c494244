/*
 * Reads recorded PCM from the session's audio buffer on its own thread. It encodes each read with
 * AMR on a 2g network and with Speex otherwise, then merges the results into queued chunks that
 * VoiceUploader sends one at a time. start() must run before run(): it creates the uploader, the
 * buffer and the encoders, and begins the handshake. state tracks the handshake and sendState
 * tracks the chunk in flight. The uploader changes both from its response callbacks and calls
 * wakeUp to end the loop's one-second wait.
 */
package com.qq.wx.voice.recognizer;

import com.qq.wx.voice.util.DataStoreManager;
import com.qq.wx.voice.util.Hex;
import com.qq.wx.voice.vad.TRAmr;
import com.qq.wx.voice.vad.TRAmrException;
import com.qq.wx.voice.vad.TRSpeex;
import com.qq.wx.voice.vad.TRSpeexException;

import java.util.LinkedList;
import java.util.Random;

final class AudioSender implements Runnable{
	/**
	 * Counts chunk requests handed to the uploader; it is incremented only after a request body
	 * was built.
	 */
	private int sentChunks = 0;
	protected boolean running = false;
	/**
	 * 0 while a chunk request awaits its response, -1 when the next queued chunk may be sent.
	 */
	protected int sendState;
	private TRSpeex encoderSpeex;
	private boolean speexReady;
	private TRAmr encoderAmr;
	private boolean amrReady;
	private boolean silenceDetected;
	private int frameCount = 0;
	private int readLength = 0;
	/**
	 * Bytes read from the audio buffer per pass; with 33280 as the merge limit below, up to 16
	 * reads of 2080 bytes fit in one chunk.
	 */
	protected int bufferSize = 2080;
	protected String sessionId = null;
	private byte[] buffer = null;
	/**
	 * A queued upload unit: data holds encoded bytes while length counts the raw PCM bytes they
	 * came from, and sequence is the audio buffer position of its first read.
	 */
	private final class AudioChunk {
		public byte[] data;
		public int length;
		public int isEnd;
		public int sequence;
		public AudioChunk(byte[] msgBody, int dataLen, int seq, int isEnd) {
			this.length = dataLen;
			this.sequence = seq;
			this.isEnd = isEnd;
			data = null;
			if (msgBody != null && msgBody.length > 0) {
				data = new byte[msgBody.length];
				System.arraycopy(msgBody, 0, data, 0, msgBody.length);
			}
		}
	}
	/**
	 * -1 means a start request (cmd 1) must be sent, 0 means one is in flight, 1 means the
	 * handshake is done and chunks may be sent.
	 */
	protected int state = -1;
	/**
	 * Lets the uploader disconnect on the first server redirect only, since it clears the flag
	 * then.
	 */
	protected boolean ready = true;
	protected int ackState = -1;
	/**
	 * Guards running and sendState between this thread and the uploader's response callbacks.
	 */
	protected Object lock = new Object();
	private RecognizerSession session = null;
	private VoiceUploader uploader = null;
	AudioSender(RecognizerSession requester) {
		this.session = requester;
		speexReady = false;
		this.encoderSpeex = new TRSpeex();
		this.encoderAmr = new TRAmr();
	}
	/**
	 * Copies the first length bytes of input and Speex-encodes the copy; if the encoder did not
	 * initialise, the raw copy is returned unencoded, and null input or a non-positive length
	 * gives null.
	 */
	private synchronized byte[] encodeSpeex(byte[] input, int length) throws TRSpeexException {
		byte[] encodedOutput = null;
		if (input == null || length <= 0) {
			return null;
		}
		else { 
			encodedOutput = new byte[length];
			System.arraycopy(input, 0, encodedOutput, 0, length);
			if(speexReady) {
				try {
					encodedOutput = encoderSpeex.speexEncode(encodedOutput, 0, length);
				} catch (TRSpeexException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
		return encodedOutput;
	}
	/**
	 * Same as encodeSpeex but with the AMR encoder, which run() uses when the network type is 2g.
	 */
	private synchronized byte[] encodeAmr(byte[] input, int length) throws TRAmrException {
		byte[] encodedOutput = null;
		if (input == null || length <= 0) {
			return null;
		}
		else { 
			encodedOutput = new byte[length];
			System.arraycopy(input, 0, encodedOutput, 0, length);
			if(amrReady) {
				try {
					encodedOutput = encoderAmr.encode(encodedOutput , 0, length);
				} catch (TRAmrException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
		return encodedOutput;
	}
	/**
	 * Blocks up to one second on this object's monitor; wakeUp ends the wait early.
	 */
	private synchronized void waitForData() throws InterruptedException {
		wait(1000);
	}
	/**
	 * Encoders are initialised once, with return codes 0 and -103 counting as ready; when the
	 * session already holds a time offset, the handshake is skipped and state set to 1 so chunks
	 * can go at once.
	 */
	public final int start() {
		uploader = new VoiceUploader();
		uploader.init(this, session);
		session.getHttpClient().setListener(uploader);
		buffer = new byte[2080];
		sendState = -1;
		running = true;
		if (!speexReady) 
	    {
			int ret_code = encoderSpeex.speexInit();
			if (ret_code == 0 || ret_code == -103) {
				speexReady = true;
			}
			ret_code = encoderAmr.init();
			if (ret_code == 0 || ret_code == -103) {
			amrReady = true;
			}
	    }
		int startLocal = -1;
		if (DataStoreManager.NULLNUM == session.getTimeOffset()) {
			startLocal = sendStart();
		} else {
			uploader.setTimeOffset(session.getTimeOffset());
			state = 1;
			sendState = -1;
			startLocal = 0;
		}
		return startLocal;
	}
	/**
	 * Frees whichever encoders were initialised so that a later start() initialises them again.
	 */
	public final synchronized void release() {
		if (speexReady == true)
	    {
			encoderSpeex.speexRelease();
			speexReady = false;
	    }
		if (amrReady == true) {
			encoderAmr.release();
			amrReady = false;
		}
	}
	/**
	 * Clearing running ends the run loop at its next check; chunks still queued are then not sent.
	 */
	public final int stopRecording() {
		int ret = 0;
		synchronized (lock) {
			running = false;
		}
		return ret;
	}
	/**
	 * Wakes the loop after clearing running so a thread waiting in waitForData exits promptly;
	 * nothing happens when the session has no HTTP client.
	 */
	protected final int disconnectAndWake() {
		int ret = 0;
		if ((session != null) && (session.getHttpClient() != null)) {
			ret = session.getHttpClient().disconnect();
			synchronized (lock) {
				running = false;
				wakeUp();
			}
		}
		return ret;
	}
	public final synchronized void wakeUp() {
		notify();
	}
	protected final int sendStart() {
		state = 0;
		sendState = 0;
		return uploader.sendRequest(null, 1);
	}
	@Override
	public final void run() {
		// The voice id is the hex MD5 of guid, current time, a random long and the session seed,
		// so each run gets a new id; it goes in every cmd 6 URL and is matched against voice_id in
		// results.
		String builderBase = String.valueOf(System.currentTimeMillis());
		String builderRand = String.valueOf(new Random().nextLong());
		String builderSession = String.valueOf(session.deviceInfo.getGuid()) + builderBase + builderRand + session.voiceIdSeed;
		sessionId = Hex.encode(Hex.generateMD5(builderSession.getBytes()));
		silenceDetected = false;
		sendState = -1;
		ackState = -1;
		encoderAmr.reset();
		// Bytes of 16-bit audio in vadSilenceTime/1000000 seconds: 500000 at 16000 Hz gives 0.5 *
		// 16000 * 2 = 16000 bytes.
		int vadSampleSize = (int)(session.vadSilenceTime/1000000.0f * session.sampleRate * 2.0f);
		session.deviceInfo.getNetType();
		bufferSize = 2080;
		LinkedList<AudioChunk> audiqueue = new LinkedList<AudioChunk>();
		audiqueue.clear();
		while (running == true) {
			int currentState = state;
			// State -1, initially or after the server answered 20103, resends the start request
			// before anything else.
			if (-1 == currentState) {
				state = 0;
				uploader.sendRequest(null, 1);
				continue;
			} else {
				// Only a finished handshake, no chunk in flight and a non-empty queue lead to a
				// send; otherwise the loop reads more audio.
				if (1 != currentState  || -1 != sendState || audiqueue.size() <= 0) {
					// while the end is to be trimmed, the last vadSampleSize bytes wait for the recording's end
					if (session.audioBuffer.available() < bufferSize + vadSampleSize * session.vadFlag && session.recordingEnded != true || silenceDetected) {
						try {
							this.waitForData();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
				} else {
					AudioChunk chunk;
					byte[] requestBody = null;
					chunk = audiqueue.removeFirst();
					try {
						requestBody = uploader.buildChunkRequest(chunk.data, chunk.length, chunk.sequence, chunk.isEnd);
					} catch (RecognizerException e) {
						e.printStackTrace();
					}
					// The final chunk ends the loop after this send.
					if (chunk.isEnd == 1) {
						running = false;
					}
					// Setting sendState to 0 blocks further sends until the uploader sets it back
					// to -1.
					synchronized (lock) {
						sendState = 0;
					}
					if (requestBody == null) {
						this.session.callback.onError(10122);
						disconnectAndWake();
						session.finish();
						break;
					}
					sentChunks += 1;
					uploader.sendRequest(requestBody, 6);
					continue;
				}
				if (session.recordingEnded && session.audioBuffer.available() < vadSampleSize && session.vadFlag == 1) {
					// recording ended with too little audio left: queue an empty final chunk
					frameCount = session.audioBuffer.getSequence();
					silenceDetected = true;
					AudioChunk lastChunk = new AudioChunk(null, 0, frameCount, 1);
					audiqueue.add(lastChunk);
					continue;
				} else if (session.recordingEnded && session.audioBuffer.available() >= vadSampleSize && session.vadFlag == 1) {
					session.audioBuffer.skip(vadSampleSize);
					session.vadFlag = 0;
					continue;
				}
				// The sequence is taken before the read, so it marks this read's first byte;
				// silenceDetected here means the buffer is drained after recording ended.
				synchronized (session.dataLock) {
					frameCount = session.audioBuffer.getSequence();
					readLength = session.audioBuffer.read(buffer, bufferSize);
					if (session.recordingEnded && session.audioBuffer.isEmpty()) {
						silenceDetected = true;
					} else {
						silenceDetected = false;
					}
				}
			}
			byte[] encodedBuffer = null;
			boolean encodeFailed = false;
			// An encoder error reports its own code and stops the session.
			if (session.deviceInfo.getNetType() == "2g") {
				try {
					encodedBuffer = this.encodeAmr(buffer, readLength);
				} catch (TRAmrException e) {
					e.printStackTrace();
					this.session.callback.onError(e.getErrorCode());
					encodeFailed = true;
				}
			} else {
				try {
					encodedBuffer = this.encodeSpeex(buffer, readLength);
				} catch (TRSpeexException e) {
					e.printStackTrace();
					this.session.callback.onError(e.getErrorCode());
					encodeFailed = true;
				}
			}
			if (encodeFailed) {
				disconnectAndWake();
				session.finish();
				break;
			}
			AudioChunk tempChunk;
			// A new chunk starts when the queue is empty or the raw length would pass 33280; e.g.
			// a last chunk of 31200 plus 2080 makes 33280 and is merged, and one more read starts
			// a new chunk.
			if (audiqueue.isEmpty() || ((session.deviceInfo.getNetType() =="2g") && (audiqueue.getLast().length + readLength > 33280)) ||
								((session.deviceInfo.getNetType() !="2g") && (audiqueue.getLast().length + readLength > 33280))) {
				tempChunk = new AudioChunk(encodedBuffer, readLength, frameCount,
								silenceDetected? 1 : 0);
				audiqueue.add(tempChunk);
			} else {
				// append the encoded data to the last queued chunk
				tempChunk  = audiqueue.removeLast();
				// A zero-length read encodes to null, so only the end flag is updated.
				if (encodedBuffer == null) {
					tempChunk.isEnd = silenceDetected ? 1 : 0;
					audiqueue.add(tempChunk);
				} else {
					if (tempChunk.data == null) {
						tempChunk.data = new byte[0];
					}
					int futureLength = tempChunk.length + readLength;
					byte[] futureBuffer = new byte[tempChunk.data.length + encodedBuffer.length];
					System.arraycopy(tempChunk.data, 0, futureBuffer, 0, tempChunk.data.length);
					System.arraycopy(encodedBuffer, 0, futureBuffer, tempChunk.data.length,
								encodedBuffer.length);
					// The merged chunk keeps the first read's sequence.
					tempChunk = new AudioChunk(futureBuffer, futureLength, tempChunk.sequence, 
								silenceDetected ? 1 : 0);
					audiqueue.add(tempChunk);
				}
			}
		}
		// When the loop ends with status 1, the session is finished and event 0 goes out through
		// the dispatcher.
		if (session.status == 1) {
			session.finish();
			session.eventDispatcher.sendEvent(0);
		}
	}
}
