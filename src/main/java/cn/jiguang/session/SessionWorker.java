/*
 * Runs one push connection session on a background thread and feeds received packets to the
 * dispatcher. start() hands this worker to a single-thread executor, and run() opens a native
 * connection, applies the server configuration, registers and reports the device through
 * connectWithRetries, then loops receiving packets until a stop or an error, closing the session
 * on each exit. The static sessionId holds the native connection handle, with zero meaning no open
 * session, and is shared by every instance. Progress is reported to other code by posting numbered
 * messages to the supplied Handler.
 */
package cn.jiguang.session;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jiguang.core.SdkState;
import cn.jiguang.core.config.Clock;
import cn.jiguang.core.config.SdkConfig;
import cn.jiguang.offlinecache.RegisterClient;
import cn.jiguang.offlinecache.ReportCache;
import cn.jiguang.offlinecache.SdkStatusManager;
import cn.jiguang.core.push.data.handler.PushDispatcher;
import cn.jiguang.core.runtime.ContextHolder;
import cn.jiguang.core.runtime.SessionRegistry;
import cn.jiguang.device.DeviceInfo;
import cn.jiguang.logging.Logger;
import cn.jiguang.service.Protocol;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class SessionWorker implements Runnable {
	/**
	 * Filled once by the static initializer with 31 entries that are only ever indexed; entry 4 is
	 * the tag of most log calls here.
	 */
	private static final String[] strings;
	private Handler handler;
	private Context context;
	/**
	 * True from construction and cleared by stop() or closeSession(); start() launches only while
	 * it is true, so a cleared worker cannot be started again.
	 */
	private boolean running;
	/**
	 * Set from Protocol.InitConn and replaced by the value Protocol.Close returns; stop(),
	 * closeSession() and the receive loop each test it against zero first.
	 */
	public static AtomicLong sessionId;
	private ExecutorService executor;
	/**
	 * Volatile because stop() writes it on the caller's thread while run() polls it on the
	 * executor thread.
	 */
	private volatile boolean stopRequested = false;
	
	/**
	 * Set just before Protocol.Close is called and reset right after it returns.
	 */
	public static AtomicBoolean closing;
	
	// Decodes the obfuscated string table.
	static {
		// The switch fills slot 0 in its default branch, then slots 1 to 30 through cases 0 to 29,
		// and case 29 leaves the outer loop.
		String[] decoded = new String[31];
		String encoded = "";
		int index = -1;
		int slot = 0;

		decodeLoop:
		while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos;
			int xorPending;
			if (length <= 1) {
				pos = 0;
				xorPending = 1;
			} else {
				pos = 0;
				xorPending = 0;
			}

			while (true) {
				if (xorPending != 0) {
					int next = pos;
					while (true) {
						char current = chars[pos];
						// Each character is XORed with one of five key values chosen by its
						// position modulo 5.
						int keyIndex = next % 5;
						chars[pos] = (char) (current ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 36 : 52 : 105 : 32 : 75));
						next++;
						if (length != 0) {
							break;
						}
						pos = length;
					}
					pos = next;
					xorPending = 0;
					continue;
				}

				if (length <= pos) {
					// Interned, so equal strings share one instance.
					String value = new String(chars).intern();
					switch (index) {
						case 0:
							decoded[slot] = value;
							encoded = "";
							index = 1;
							slot = 2;
							break;
						case 1:
							decoded[slot] = value;
							encoded = "";
							index = 2;
							slot = 3;
							break;
						case 2:
							decoded[slot] = value;
							encoded = "";
							index = 3;
							slot = 4;
							break;
						case 3:
							decoded[slot] = value;
							encoded = "";
							index = 4;
							slot = 5;
							break;
						case 4:
							decoded[slot] = value;
							encoded = "";
							index = 5;
							slot = 6;
							break;
						case 5:
							decoded[slot] = value;
							encoded = "";
							index = 6;
							slot = 7;
							break;
						case 6:
							decoded[slot] = value;
							encoded = "";
							index = 7;
							slot = 8;
							break;
						case 7:
							decoded[slot] = value;
							encoded = "";
							index = 8;
							slot = 9;
							break;
						case 8:
							decoded[slot] = value;
							encoded = "";
							index = 9;
							slot = 10;
							break;
						case 9:
							decoded[slot] = value;
							encoded = "";
							index = 10;
							slot = 11;
							break;
						case 10:
							decoded[slot] = value;
							encoded = "";
							index = 11;
							slot = 12;
							break;
						case 11:
							decoded[slot] = value;
							encoded = "";
							index = 12;
							slot = 13;
							break;
						case 12:
							decoded[slot] = value;
							encoded = "";
							index = 13;
							slot = 14;
							break;
						case 13:
							decoded[slot] = value;
							encoded = "";
							index = 14;
							slot = 15;
							break;
						case 14:
							decoded[slot] = value;
							encoded = "";
							index = 15;
							slot = 16;
							break;
						case 15:
							decoded[slot] = value;
							encoded = "";
							index = 16;
							slot = 17;
							break;
						case 16:
							decoded[slot] = value;
							encoded = "";
							index = 17;
							slot = 18;
							break;
						case 17:
							decoded[slot] = value;
							encoded = "";
							index = 18;
							slot = 19;
							break;
						case 18:
							decoded[slot] = value;
							encoded = "";
							index = 19;
							slot = 20;
							break;
						case 19:
							decoded[slot] = value;
							encoded = "";
							index = 20;
							slot = 21;
							break;
						case 20:
							decoded[slot] = value;
							encoded = "";
							index = 21;
							slot = 22;
							break;
						case 21:
							decoded[slot] = value;
							encoded = "";
							index = 22;
							slot = 23;
							break;
						case 22:
							decoded[slot] = value;
							encoded = "";
							index = 23;
							slot = 24;
							break;
						case 23:
							decoded[slot] = value;
							encoded = "";
							index = 24;
							slot = 25;
							break;
						case 24:
							decoded[slot] = value;
							encoded = "";
							index = 25;
							slot = 26;
							break;
						case 25:
							decoded[slot] = value;
							encoded = "";
							index = 26;
							slot = 27;
							break;
						case 26:
							decoded[slot] = value;
							encoded = "";
							index = 27;
							slot = 28;
							break;
						case 27:
							decoded[slot] = value;
							encoded = "";
							index = 28;
							slot = 29;
							break;
						case 28:
							decoded[slot] = value;
							encoded = "";
							index = 29;
							slot = 30;
							break;
						case 29:
							decoded[slot] = value;
							break decodeLoop;
						default:
							decoded[slot] = value;
							encoded = "";
							index = 0;
							slot = 1;
							break;
					}
					break;
				}
				xorPending = 1;
			}
		}

		strings = decoded;
		// The shared session handle starts at zero, meaning no open session.
		sessionId = new AtomicLong(0L);
		closing = new AtomicBoolean(false);
	}

	public SessionWorker(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.running = true;
	}

	/**
	 * Returns true only when the device is registered, the device report returns 0, sessionId is
	 * nonzero and SdkStatusManager reports ready. Only a status of 108 decrements count and loops,
	 * after clearing the stored registration. With count 2, two 108 replies in a row bring count
	 * to 0 and the method returns false. A stop request also ends the loop with false.
	 */
	private boolean connectWithRetries(int count) {
		while (!this.stopRequested) {
			if (count <= 0) {
				Logger.warn(strings[4], strings[3]);
				return false;
			}

			Logger.info(strings[4], strings[2] + count);
			int status;
			if (!SdkConfig.isRegistered()) {
				// On a failed registration, message 1001 is posted only if Clock allows a
				// reconnect, and the session is closed before status 0 makes the method return
				// false.
				if (!RegisterClient.registerDevice(this.context, sessionId.get())) {
					if (Clock.shouldReconnect()) {
						Logger.verbose(strings[4], strings[8]);
						this.handler.sendEmptyMessageDelayed(1001, 100L);
					} else {
						Logger.verbose(strings[4], strings[1]);
					}

					this.closeSession();
					status = 0;
				} else {
					// The pending flag is cleared before message 1031 is posted, so one flag
					// produces one message.
					if (RegisterClient.hasPendingUpdate()) {
						RegisterClient.clearPendingUpdate();
						this.handler.sendEmptyMessageDelayed(1031, 100L);
					}

					status = 1;
				}
			} else {
				status = 1;
			}

			if (status == 0) {
				return false;
			}

			// A negative result fails at once, a positive one is a server code, and zero continues
			// to the session check below.
			status = RegisterClient.reportDeviceInfo(this.context, sessionId.get());
			if (status < 0) {
				return false;
			}

			if (status > 0) {
				long currentId = sessionId.get();
				Logger.verbose(strings[4], strings[6] + status);
				// The server code travels in arg1 of message 7306.
				RegisterClient.sendLongMessage(Message.obtain(this.handler, 7306, status, 0), currentId);
				if (status == 108) {
					DeviceInfo.clearRegistration(this.context);
					--count;
					continue;
				}

				// Code 102 resets Clock and posts 1003, then returns false like every other
				// positive code.
				if (status == 102) {
					Clock.reset();
					this.handler.sendEmptyMessageDelayed(1003, 100L);
				}

				return false;
			}

			if (0L != sessionId.get()) {
				long currentId = sessionId.get();
				Logger.debug(strings[4], strings[0] + currentId);
				RegisterClient.sendLongMessage(Message.obtain(this.handler, 7304), currentId);
				// init must run before isReady is queried.
				SdkStatusManager.getInstance().init(this.context);
				boolean ready = SdkStatusManager.getInstance().isReady(this.context);
				if (!ready) {
					Logger.warn(strings[4], strings[7]);
					return false;
				}

				return true;
			}

			// A zero report with no open session ends the attempt.
			Logger.notice(strings[4], strings[5]);
			return false;
		}

		return false;
	}

	/**
	 * Acts only on a nonzero sessionId: closes it through Protocol.Close and stores the returned
	 * value as the new sessionId. An exception from Close is logged, and running is still cleared.
	 * Message 7301 is posted only while SdkStatusManager is active.
	 */
	private void closeSession() {
		Logger.warn(strings[4], strings[12] + sessionId.get());
		if (0L != sessionId.get()) {
			try {
				closing.set(true);
				sessionId.set(Protocol.Close(sessionId.get()));
				Logger.warn(strings[4], strings[9] + sessionId.get());
				closing.set(false);
			} catch (Exception e) {
				Logger.info(strings[4], strings[11], e);
			}

			this.running = false;
			if (SdkStatusManager.getInstance().isActive()) {
				RegisterClient.sendLongMessage(Message.obtain(this.handler, 7301), sessionId.get());
			}
		} else {
			Logger.info(strings[4], strings[10]);
		}

	}

	/**
	 * Setting stopRequested ends connectWithRetries and the receive loop at their next check;
	 * Protocol.Stop is called only while a session is open.
	 */
	public final void stop() {
		Logger.warn(strings[4], strings[30] + sessionId.get());
		this.stopRequested = true;
		this.running = false;
		if (sessionId.get() != 0L) {
			Protocol.Stop(sessionId.get());
		}

	}

	/**
	 * Each launching call creates a fresh single-thread executor and submits this worker; if
	 * submission is rejected, stop() marks the worker stopped.
	 */
	public final synchronized void start() {
		if (this.running) {
			this.executor = Executors.newSingleThreadExecutor();

			try {
				this.executor.execute(this);
			} catch (RejectedExecutionException e) {
				Logger.critical(strings[4], strings[29] + e);
				this.stop();
			}
		}

	}

	/**
	 * Synchronized with start(), so the executor field is not replaced while it is being shut
	 * down.
	 */
	public final synchronized void shutdown() {
		this.stop();
		SessionRegistry.clear();
		SessionRegistry.shutdownExecutor(this.executor);
	}

	public final boolean isStopped() {
		return this.stopRequested;
	}


	public final boolean isRunning() {
		return this.running;
	}

	@Override
	public final void run() {
		// Logs the id of the executor thread that runs the session.
		Logger.error(strings[4], strings[23] + Thread.currentThread().getId());
		ContextHolder holder = ContextHolder.getInstance();
		holder.init(this.context);

		// UnsatisfiedLinkError means the native method could not be bound; run() returns without
		// closing, since no session was opened.
		try {
			sessionId.set(Protocol.InitConn());
			Logger.info(strings[4], strings[20] + sessionId.get());
		} catch (UnsatisfiedLinkError e) {
			Logger.error(strings[4], strings[24], e);
			return;
		}

		// Entries are used by position: a nonempty list sets the server time, entry 1 is parsed as
		// host and port for Clock, and entry 2 becomes the report URL. A missing entry is only
		// logged.
		ServerInfo serverInfo = RegisterClient.fetchConfigFromServer(this.context);
		if (serverInfo != null) {
			int count = serverInfo.entries.size();
			if (count != 0) {
				Clock.setServerTime(serverInfo.serverTime);
				if (count > 1) {
					try {
						// A parse failure is logged and the rest of the configuration is still
						// applied.
						HostPort hostPort = new HostPort(serverInfo.entries.get(1));
						Clock.setServer(hostPort.host, hostPort.port);
					} catch (Exception e) {
						Logger.warn(strings[25], strings[15], e);
					}
				} else {
					Logger.critical(strings[25], strings[21]);
				}

				if (count > 2) {
					ReportCache.setUrl(serverInfo.entries.get(2));
					SdkConfig.setReportServer(serverInfo.entries.get(2));
				} else {
					Logger.critical(strings[25], strings[27]);
				}

				if (serverInfo.extra != null) {
					Clock.setExtra(serverInfo.extra);
				}
			}
		}

		// Each of the three early exits below closes the session before run() returns.
		if (this.stopRequested) {
			Logger.notice(strings[4], strings[17]);
			this.closeSession();
		} else if (!RegisterClient.initPush(this, sessionId.get(), serverInfo)) {
			this.closeSession();
		} else {
			// A count of 2 allows exactly one retry after a 108 reply.
			boolean connected = this.connectWithRetries(2);
			if (!connected) {
				this.closeSession();
			} else {
				// One receive buffer is reused; each packet is copied to an array of its exact
				// length so the next receive cannot overwrite what was dispatched.
				byte[] buffer = new byte[8192];

				while (!this.stopRequested) {
					Logger.warn(strings[4], strings[16]);
					int length = Protocol.RecvPush(sessionId.get(), buffer, 86400);
					Logger.warn(strings[4], strings[28] + length + strings[13] + sessionId.get() + strings[22] + SdkState.currentState);
					// A session handle cleared during the receive ends run() without a further
					// close.
					if (0L == sessionId.get()) {
						Logger.critical(strings[4], strings[14]);
						return;
					}

					if (length > 0) {
						byte[] packet = new byte[length];
						System.arraycopy(buffer, 0, packet, 0, length);
						PushDispatcher.dispatch(this.context, packet);
					} else if (length != -994) {
						Logger.warn(strings[4], strings[18] + length);
						break;
					} else {
						Logger.info(strings[4], strings[19]);
					}
				}

				if (this.stopRequested) {
					Logger.warn(strings[4], strings[26] + sessionId.get());
				}
				// Reached after a stop request or a receive error, so the session is closed in
				// both cases.
				this.closeSession();
			}
		}

	}
}
