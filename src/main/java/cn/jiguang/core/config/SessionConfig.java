package cn.jiguang.core.config;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The session id set at login, the packet sequence and the stopped switch.
 */
public final class SessionConfig {
    private static final AtomicLong sequence = new AtomicLong(0L);
    static volatile boolean stopped = false;

    private SessionConfig() {
    }

    public static int getSid() {
        return SessionInfo.sid;
    }

    /** Each call gives the next sequence number. */
    public static long getSequence() {
        return sequence.incrementAndGet();
    }

    public static boolean isStopped() {
        return stopped;
    }

    public static void setStopped(boolean value) {
        stopped = value;
    }
}
