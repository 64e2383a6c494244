/*
 * Turns message codes into ConnectionManager calls on the looper given at construction, so every
 * call runs on that one thread in arrival order. Codes 1001, 1003 and 1011 start a connection;
 * 1004 and 1006 send a heartbeat with true, 1005 with false, and 1022 retries. The 73xx codes
 * report session events along with the session id.
 */
package cn.jiguang.session;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jiguang.offlinecache.RegisterClient;

/**
 * Runs the connection manager's messages on its thread. The worker's messages carry the session id in
 * their data (RegisterClient.sendLongMessage); 7306 carries the login code in arg1.
 */
final class SessionHandler extends Handler {
    private final ConnectionManager manager;

    SessionHandler(ConnectionManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        // peekData avoids creating an empty bundle; a message without data gets session id 0.
        long sessionId = msg.peekData() == null ? 0L : msg.getData().getLong(RegisterClient.getSessionIdKey());
        switch (msg.what) {
            case 1001:
            case 1003:
            case 1011:
                manager.startConnection();
                break;
            case 1004:
            case 1006:
                manager.sendHeartbeat(true);
                break;
            case 1005:
                manager.sendHeartbeat(false);
                break;
            case 1022:
                manager.onRetry();
                break;
            case 7301:
                manager.onDisconnected(sessionId);
                break;
            case 7303:
                manager.onHeartbeatResponse(sessionId);
                break;
            case 7304:
                manager.onLoggedIn(sessionId);
                break;
            case 7306:
                manager.onLoginFailed(sessionId, msg.arg1);
                break;
            // Unknown codes are ignored.
            default:
                break;
        }
    }
}
