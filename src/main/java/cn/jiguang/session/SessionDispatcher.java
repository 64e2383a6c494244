/*
 * Decides for each packet whether to send it now or queue it. sendBytes checks the connected flag
 * and the worker's session id under the instance lock, and stores the packet in the
 * SessionRegistry when the flag is off or the id is 0. onConnected sets the flag and takes the
 * queue under the same lock, so any packet queued before that point is in the batch it resends.
 */
package cn.jiguang.session;

import android.content.Context;
import android.os.Handler;

import cn.jiguang.core.protocol.packet.codec.PacketEncryptor;
import cn.jiguang.core.registry.SessionRegistry;
import cn.jiguang.service.Protocol;

import java.util.List;

/**
 * Sends the SDKs' packets on the session; while there is no connection they wait in the SessionRegistry
 * and go out once the session is logged in.
 */
public final class SessionDispatcher {
    private static final SessionDispatcher instance = new SessionDispatcher();
    /**
     * Volatile so that onDisconnected and init can clear it without taking the lock.
     */
    private volatile boolean connected = false;

    private SessionDispatcher() {
    }

    public static SessionDispatcher getInstance() {
        return instance;
    }

    /** A new session manager starts disconnected. */
    public void init(Context context, Handler handler) {
        connected = false;
    }

    public void onConnected() {
        List<Object[]> pending;
        synchronized (this) {
            connected = true;
            pending = SessionRegistry.getInstance().takePending();
        }
        for (Object[] packet : pending) {
            // Resent through sendBytes, so if the session id is still 0 or the link has dropped
            // meanwhile, they are queued again.
            sendBytes((byte[]) packet[0], (String) packet[1], (Integer) packet[2]);
        }
    }

    public void onDisconnected() {
        connected = false;
    }

    public void putValue(String key, Object data) {
        SessionRegistry.getInstance().put(key, data);
    }

    public void sendBytes(byte[] data, String key, int priority) {
        long sessionId;
        synchronized (this) {
            sessionId = SessionWorker.sessionId.get();
            if (!connected || sessionId == 0L) {
                SessionRegistry.getInstance().addPending(data, key, priority);
                return;
            }
        }
        // Encryption runs outside the lock; a null result drops the packet without queuing it.
        byte[] packet = PacketEncryptor.encrypt(data, 1);
        if (packet != null) {
            Protocol.SendData(sessionId, packet, priority);
        }
    }
}
