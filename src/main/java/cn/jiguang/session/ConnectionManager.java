/*
 * Keeps one process-wide push connection alive: it owns a session worker, a handler thread that
 * carries timed numbered messages, and the counters that drive heartbeats and reconnects. init
 * must run first, because it sets the context and handler that the connection methods use.
 * Incoming commands, actions and heartbeat requests either start a SessionWorker through
 * startConnection and createWorker or post messages to the handler. Session callbacks update the
 * static connected flag, lastActiveTime, retryCount and failCount, and these decide whether
 * scheduleRetry posts a backoff retry. stop and release tear it down by clearing queued messages,
 * counters and the worker.
 */
package cn.jiguang.session;

import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.jiguang.analytics.report.Reporter;
import cn.jiguang.api.JResponse;
import cn.jiguang.api.utils.OutputDataUtil;
import cn.jiguang.offlinecache.AuthHelper;
import cn.jiguang.offlinecache.RegisterClient;
import cn.jiguang.offlinecache.SdkStatusManager;
import cn.jiguang.offlinecache.SessionCleaner;
import cn.jiguang.core.config.AccountConfig;
import cn.jiguang.core.config.SessionConfig;
import cn.jiguang.core.protocol.packet.CommonResponse;
import cn.jiguang.core.protocol.packet.codec.PacketEncryptor;
import cn.jiguang.core.registry.SessionRegistry;
import cn.jiguang.device.DeviceInfo;
import cn.jiguang.device.StringUtils;
import cn.jiguang.logging.Logger;
import cn.jiguang.service.Protocol;

import java.lang.ref.WeakReference;

public final class ConnectionManager {
   /**
    * Filled once by the static initializer; entry 5 is the first argument of every Logger call in
    * this class.
    */
   static final String[] stringTable;
   private static final Object lock;
   /**
    * volatile so the double-checked locking in getInstance never hands out a partly built
    * instance.
    */
   private static volatile ConnectionManager instance;
   Context context;
   SessionHandler handler;
   SessionWorker worker;
   /**
    * Set only when a heartbeat reply for the current session arrives; sendHeartbeat uses it to
    * skip sends within 18 s of that reply.
    */
   long lastActiveTime;
   /**
    * Static so the static helpers isConnected and isPendingConnection can read it without an
    * instance.
    */
   static boolean connected;
   private boolean initialized;
   private int mode;
   private int priority;
   private HandlerThread handlerThread;
   /**
    * Held weakly so this singleton does not keep the Service alive; shutdown and release call
    * stopSelf on it only while it is still reachable.
    */
   private WeakReference<Service> serviceRef;
   /**
    * Counts disconnects since the last login and sets the backoff exponent in scheduleRetry; reset
    * by onLoggedIn and stop.
    */
   int retryCount;
   /**
    * Counts onRetry calls since the last login, heartbeat reply, disconnect or stop;
    * hasExceededRetries turns true once it reaches 2.
    */
   int failCount;

   private ConnectionManager() {
      this.retryCount = 0;
      this.failCount = 0;
      this.initialized = false;
   }

   /**
    * The unlocked check keeps the common path lock-free; the second check inside the lock stops
    * two racing threads from each creating an instance.
    */
   public static ConnectionManager getInstance() {
      if (instance == null) {
         synchronized(lock) {
            if (instance == null) {
               instance = new ConnectionManager();
            }
         }
      }

      return instance;
   }

   /**
    * Resets both counters so the next disconnect starts backoff at 3 s, and queues message 1005
    * after 15 s and 1032 after 2 s.
    */
   final void onLoggedIn(long sessionId) {
      Logger.debug(stringTable[5], new StringBuilder(stringTable[14]).append(sessionId).toString());
      connected = true;
      this.retryCount = 0;
      this.failCount = 0;
      RegisterClient.setRegisterMode(this.context.getApplicationContext(), ConnectionState.a);
      this.handler.sendEmptyMessageDelayed(1005, 15000L);
      SessionDispatcher.getInstance().onConnected();
      this.handler.sendEmptyMessageDelayed(1032, 2000L);
      Reporter.onLogin(this.context);
      AuthHelper.getInstance().reportState(this.context, sessionId, 1);
   }

   final void onLoginFailed(long sessionId, int code) {
      Logger.debug(stringTable[5], new StringBuilder(stringTable[23]).append(sessionId).append(stringTable[22]).append(code).toString());
   }

   final void sendHeartbeat(boolean force) {
      // Unless forced, a call 10 s after the last heartbeat reply returns here; one 20 s after it
      // goes on to send.
      if (!force && System.currentTimeMillis() - this.lastActiveTime < 18000L) {
         Logger.verbose(stringTable[5], stringTable[37]);
         return;
      }

      Logger.debug(stringTable[5], stringTable[39]);
      // Message 1005 is cleared before the state checks, so a pending one is dropped even when
      // nothing gets sent.
      this.handler.removeMessages(1005);
      if (SessionWorker.closing.get() || !connected) {
         Logger.verbose(stringTable[5], stringTable[40]);
         return;
      }

      Long uid = AccountConfig.getUid();
      int sid = SessionConfig.getSid();
      long sequence = SessionConfig.getSequence();
      short flag = SdkStatusManager.getInstance().getNetworkFlags();
      Logger.info(stringTable[5], new StringBuilder(stringTable[38]).append(sequence).append(stringTable[36]).append(flag).toString());
      long uidValue = uid;
      // Body after the two-byte length is 1+1+8+4+8+1 bytes, 25 bytes in all with the length
      // field.
      OutputDataUtil output = new OutputDataUtil(20480);
      // length placeholder, patched once the body is written
      output.writeU16(0);
      output.writeU8(4);
      output.writeU8(2);
      output.writeU64(uidValue);
      output.writeU32(sid);
      output.writeU64(sequence);
      output.writeU8(flag);
      output.writeU16At(output.current(), 0);
      // A null result means encryption failed; the error is logged and nothing is sent, but the
      // 1022 timer below is still armed.
      byte[] packet = PacketEncryptor.encrypt(output.toByteArray(), 1);
      if (packet != null) {
         Protocol.SendData(SessionWorker.sessionId.get(), packet, 3);
      } else {
         Logger.error(stringTable[5], stringTable[41]);
      }

      // onHeartbeatResponse removes 1022, so it stays queued only if no reply with the current
      // session id arrives within 10 s; an existing one is not restarted.
      if (!this.handler.hasMessages(1022)) {
         this.handler.sendEmptyMessageDelayed(1022, 10000L);
      }
   }

   public static void putValue(String key, Object data) {
      SessionDispatcher.getInstance().putValue(key, data);
   }

   public static void sendBytes(byte[] data, String key, int priority) {
      SessionDispatcher.getInstance().sendBytes(data, key, priority);
   }

   final void onDisconnected(long sessionId) {
      Logger.debug(stringTable[5], new StringBuilder(stringTable[7]).append(sessionId).toString());
      connected = false;
      SessionDispatcher.getInstance().onDisconnected();
      // With no session and the stopped flag set, the disconnect was intended, so no state report
      // or retry follows.
      if (SessionWorker.sessionId.get() == 0L && SessionConfig.isStopped()) {
         Logger.info(stringTable[5], stringTable[6]);
         return;
      }

      AuthHelper.getInstance().reportState(this.context, sessionId, -1);
      this.failCount = 0;
      RegisterClient.setRegisterMode(this.context.getApplicationContext(), ConnectionState.b);
      if (this.worker != null) {
         this.worker.stop();
      }

      if (DeviceInfo.isNetworkConnected(this.context.getApplicationContext())) {
         this.scheduleRetry();
      }

      // Incremented after scheduleRetry, so the first retry after a login waits 3 s, the second 6
      // s.
      this.retryCount++;
   }

   /**
    * Trace from a live session: the first call makes failCount 1, connected and not exceeded, so
    * 1005 is retried after 5 s; the second makes it 2, so the worker is shut down and a backoff
    * retry scheduled.
    */
   final void onRetry() {
      if (!SdkStatusManager.getInstance().isActive()) {
         Logger.verbose(stringTable[5], stringTable[4]);
         return;
      }

      this.failCount++;
      Logger.debug(stringTable[5], new StringBuilder(stringTable[1]).append(this.failCount).toString());
      Logger.trace(stringTable[5], stringTable[2]);
      // A session id with no login yet means a connection is in progress, so the check is deferred
      // 10 s instead of starting another.
      if (isPendingConnection()) {
         Logger.debug(stringTable[5], stringTable[3]);
         this.handler.sendEmptyMessageDelayed(1005, 10000L);
         return;
      }

      if (connected && !this.hasExceededRetries()) {
         Logger.debug(stringTable[5], stringTable[0]);
         this.handler.sendEmptyMessageDelayed(1005, 5000L);
         return;
      }

      if (this.worker != null) {
         this.worker.shutdown();
      }

      this.scheduleRetry();
   }

   final void onHeartbeatResponse(long sessionId) {
      Logger.debug(stringTable[5], new StringBuilder(stringTable[16]).append(sessionId).toString());
      // Replies for an older session are dropped so they cannot reset failCount or the timeout of
      // the current one.
      if (sessionId != SessionWorker.sessionId.get()) {
         Logger.info(stringTable[5], stringTable[15]);
         return;
      }

      if (this.handler.hasMessages(1022)) {
         this.handler.removeMessages(1022);
      }

      this.lastActiveTime = System.currentTimeMillis();
      this.failCount = 0;
      AuthHelper.getInstance().reportState(this.context, sessionId, 19);
   }

   public static boolean isConnected() {
      return connected;
   }

   public static long getSessionId() {
      return SessionWorker.sessionId.get();
   }

   final boolean hasExceededRetries() {
      return this.failCount > 1;
   }

   static boolean isPendingConnection() {
      return SessionWorker.sessionId.get() != 0L && !connected;
   }

   /**
    * Retries only when the network is up and RegisterClient is not ready; a retry already queued
    * as 1011 is never replaced.
    */
   final void scheduleRetry() {
      Logger.debug(stringTable[5], new StringBuilder(stringTable[45]).append(this.retryCount).toString());
      if (DeviceInfo.isNetworkConnected(this.context.getApplicationContext()) && !RegisterClient.isReady()) {
         int batteryLevel = DeviceInfo.getBatteryLevel(this.context.getApplicationContext());
         // Delay is 3 s times 2 to the retryCount: 3000 ms at 0, 24000 ms at 3; with a 40 s
         // heartbeat interval the cap is 20000 ms, so from retryCount 3 the delay stays 20000 ms.
         int delay = (int)(3.0D * Math.pow(2.0D, (double)this.retryCount) * 1000.0D);
         int maxDelay = AccountConfig.getHeartbeatInterval() * 1000 / 2;
         if (delay > maxDelay) {
            delay = maxDelay;
         }

         // From the fifth retry on, scheduling continues only when getBatteryLevel returns 1.
         if (this.retryCount >= 5 && batteryLevel != 1) {
            Logger.info(stringTable[5], stringTable[42]);
         } else if (!this.handler.hasMessages(1011)) {
            Logger.debug(stringTable[5], new StringBuilder(stringTable[44]).append(delay).toString());
            this.handler.sendEmptyMessageDelayed(1011, (long)delay);
         } else {
            Logger.info(stringTable[5], stringTable[46]);
         }
      } else {
         Logger.debug(stringTable[5], stringTable[43]);
      }

   }

   public final void setMode(int mode) {
      this.mode = mode;
   }

   /**
    * A null service leaves any earlier reference in place.
    */
   public final void setService(Service service) {
      if (service != null) {
         this.serviceRef = new WeakReference<>(service);
      }

   }

   /**
    * Runs once; a null context logs and leaves initialized false, so a later call can still set
    * up.
    */
   public final void init(Context context) {
      if (!this.initialized) {
         if (context == null) {
            Logger.info(stringTable[5], stringTable[49]);
         } else {
            Logger.info(stringTable[5], stringTable[48]);
            this.context = context.getApplicationContext();
            if (!SessionConfig.isStopped()) {
               DeviceInfo.scheduleAlarm(this.context);
            }

            try {
               // A live thread from an earlier attempt is reused rather than starting a second
               // one.
               if (this.handlerThread == null || !this.handlerThread.isAlive()) {
                  this.handlerThread = new HandlerThread(stringTable[47]);
                  this.handlerThread.start();
               }

               // Falls back to the main looper if the thread has no looper or setup throws, so
               // handler is never left null here.
               this.handler = new SessionHandler(this, this.handlerThread.getLooper() != null ? this.handlerThread.getLooper() : Looper.getMainLooper());
            } catch (Exception e) {
               this.handler = new SessionHandler(this, Looper.getMainLooper());
            }

            SessionCleaner.getInstance().init(this.context);
            SessionDispatcher.getInstance().init(this.context, this.handler);
            this.initialized = true;
         }
      }
   }

   /**
    * The wake lock is held only while the command is parsed and acted on; an empty command just
    * logs.
    */
   public final void handleCommand(Bundle data) {
      if (SessionConfig.isStopped()) {
         Logger.warn(stringTable[5], stringTable[11]);
      } else {
         DeviceInfo.acquireWakeLock(this.context);
         String cmd = data.getString(stringTable[28]);
         if (StringUtils.isEmpty(cmd)) {
            Logger.info(stringTable[5], stringTable[24]);
         } else if (cmd.equals(ConnectionState.a.name())) {
            Logger.info(stringTable[5], stringTable[26]);
            // With no session a new connection starts; with one, the handler gets 1006 instead.
            if (SessionWorker.sessionId.get() == 0L) {
               this.startConnection();
            } else {
               this.handler.sendEmptyMessage(1006);
            }
         } else if (cmd.equals(ConnectionState.b.name())) {
            Logger.info(stringTable[5], stringTable[25]);
         } else {
            Logger.info(stringTable[5], stringTable[27]);
         }

         DeviceInfo.releaseWakeLock();
      }
   }

   public final void handleResponse(JResponse response, long sessionId) {
      int status = ((CommonResponse)response).getCode();
      // Code 2 forwards message 7303 with the session id through RegisterClient; code 10 marks the
      // response head with request id -1; any other code is only logged.
      if (status == 2) {
         Logger.info(stringTable[5], stringTable[30]);
         RegisterClient.sendLongMessage(Message.obtain(this.handler, 7303), sessionId);
      } else if (status == 10) {
         Logger.info(stringTable[5], stringTable[32]);
         response.getHead().setRequestId(Long.valueOf(-1L));
      } else {
         Logger.warn(stringTable[5], new StringBuilder(stringTable[31]).append(status).toString());
      }

   }

   public final void handleAction(String action, Bundle param) {
      // The stopped flag is cleared first so createWorker's stopped check does not block the
      // connection this action asks for.
      SessionConfig.setStopped(false);
      AuthHelper.getInstance().dispatch(this.context, action, SessionWorker.sessionId.get(), param, this.handler);
      if (SessionWorker.sessionId.get() == 0L) {
         this.createWorker();
      } else {
         Logger.info(stringTable[5], stringTable[29]);
      }

   }

   /**
    * When the SDK is not enabled the action is still dispatched but nothing is shut down.
    */
   public final void shutdown(String action, Bundle param, String reason) {
      AuthHelper.getInstance().dispatch(this.context, action, SessionWorker.sessionId.get(), param, this.handler);
      if (!SdkStatusManager.getInstance().isEnabled()) {
         Logger.info(stringTable[5], stringTable[19]);
      } else {
         ServiceHelper.setEnabled(this.context, false);

         try {
            SessionConfig.setStopped(true);
            Logger.info(stringTable[5], new StringBuilder(stringTable[21]).append(reason).toString());
            // An empty reason returns early, yet the finally block below still stops the Service
            // and calls stop, as it also does when an exception returns.
            if (StringUtils.isEmpty(reason)) {
               Logger.severe(stringTable[5], String.format(stringTable[20], reason));
               return;
            }
         } catch (Exception e) {
            return;
         } finally {
            if (this.serviceRef != null && this.serviceRef.get() != null) {
               Logger.info(stringTable[5], stringTable[13]);
               this.serviceRef.get().stopSelf();
            }

            this.stop();
         }

      }
   }

   public final Handler getHandler() {
      return this.handler;
   }

   public final void setPriority(int priority) {
      this.priority = priority;
   }

   /**
    * No session means a connection is started instead of a heartbeat.
    */
   public final void scheduleHeartbeat(Bundle param) {
      if (SessionConfig.isStopped()) {
         Logger.debug(stringTable[5], stringTable[11]);
      } else {
         DeviceInfo.acquireWakeLock(this.context);
         if (SessionWorker.sessionId.get() == 0L) {
            this.startConnection();
         } else {
            int heartbeatDelay = param.getInt(stringTable[18], 0);
            String action = param.getString(stringTable[17]);
            if (StringUtils.isEmpty(action)) {
               this.handler.sendEmptyMessage(1005);
            } else if (heartbeatDelay != 0) {
               this.handler.removeMessages(1005);
               this.handler.removeMessages(1004);
               this.handler.sendEmptyMessageDelayed(1004, (long)heartbeatDelay);
            } else {
               this.handler.removeMessages(1005);
               if (!this.handler.hasMessages(1004)) {
                  this.handler.sendEmptyMessage(1005);
               }
            }
         }

         DeviceInfo.releaseWakeLock();
      }
   }

   public final void stop() {
      Logger.info(stringTable[5], stringTable[50]);
      if (this.handler != null) {
         // A null token removes every pending message and callback on this handler, including
         // retry, heartbeat and timeout messages.
         this.handler.removeCallbacksAndMessages((Object)null);
      }

      connected = false;
      this.retryCount = 0;
      this.failCount = 0;
      RegisterClient.setRegisterMode(this.context, ConnectionState.b);
      if (this.worker != null) {
         this.worker.stop();
      }

      SessionRegistry.getInstance().clear();
   }

   /**
    * Does nothing while a connection is pending, or while connected with failCount at most 1.
    */
   public final void startConnection() {
      Logger.trace(stringTable[5], stringTable[34]);
      if (isPendingConnection()) {
         Logger.debug(stringTable[5], stringTable[35]);
      } else if (connected && !this.hasExceededRetries()) {
         Logger.debug(stringTable[5], stringTable[33]);
      } else {
         // Queued retry and heartbeat messages are dropped before the new worker is created.
         this.handler.removeMessages(1011);
         this.handler.removeMessages(1005);
         this.createWorker();
      }
   }

   /**
    * Synchronized so concurrent callers cannot each replace the worker; mode 102 blocks creation.
    */
   public final synchronized void createWorker() {
      Logger.debug(stringTable[5], new StringBuilder(stringTable[12]).append(android.os.Process.myPid()).toString());
      if (!DeviceInfo.isNetworkConnected(this.context.getApplicationContext())) {
         Logger.notice(stringTable[5], stringTable[10]);
      } else if (SessionConfig.isStopped()) {
         Logger.debug(stringTable[5], stringTable[11]);
      } else if (this.mode == 102) {
         Logger.error(stringTable[5], stringTable[9]);
      } else {
         if (this.worker != null) {
            Logger.debug(stringTable[5], new StringBuilder(stringTable[8]).append(this.worker.isRunning()).toString());
            // A running worker is kept; one that has stopped is stopped again, discarded and
            // replaced.
            if (this.worker.isRunning()) {
               return;
            }
         }

         if (this.worker != null) {
            this.worker.stop();
            this.worker = null;
         }

         this.worker = new SessionWorker(this.context.getApplicationContext(), this.handler);
         this.worker.start();
      }

   }

   /**
    * Stops the Service, cancels the alarm set in init and clears SessionCleaner before the common
    * teardown in stop.
    */
   public final void release() {
      if (this.serviceRef != null && this.serviceRef.get() != null) {
         Logger.info(stringTable[5], stringTable[13]);
         this.serviceRef.get().stopSelf();
      }

      DeviceInfo.cancelAlarm(this.context);
      SessionCleaner.getInstance();
      SessionCleaner.clear();
      this.stop();
   }

   static {
      String[] strings = new String[51];

      for(int stringIndex = 0; stringIndex < 51; ++stringIndex) {
         char[] chars = "".toCharArray();
         int i = 0;

         // XOR-decode with a five-byte rotating key
         do {
            int mod = i % 5;
            chars[i] = (char)(chars[i] ^ (mod != 0 ? (mod != 1 ? (mod != 2 ? (mod != 3 ? 106 : 40) : 107) : 62) : 16));
            ++i;
         } while(i < chars.length);

         strings[stringIndex] = new String(chars).intern();
      }

      // lock is assigned here, during class initialization, so getInstance can synchronize on it
      // from its first call.
      stringTable = strings;
      connected = false;
      lock = new Object();
   }
}
