package cn.jiguang.core.config;

import cn.jiguang.core.SdkState;

/**
 * The connection's clock and server store: server time offset, heartbeat interval, the UDP config and the
 * network it was fetched on, the register code, and the default and last working push servers.
 */
public final class Clock {
    private static volatile long timeOffset = 0L;
    static volatile long intervalMillis = 0L;
    private static String networkType;
    private static String cachedConfig;
    private static volatile int registerCode = 0;
    private static String defaultHost;
    private static int defaultPort;
    private static String savedHost;
    private static int savedPort;

    private Clock() {
    }

    /** Server time minus local time, in milliseconds. */
    public static long getTimeOffset() {
        return timeOffset;
    }

    public static long getTimestamp() {
        return System.currentTimeMillis() + timeOffset;
    }

    public static void setServerTime(long serverTime) {
        if (serverTime > 0L) {
            timeOffset = serverTime - System.currentTimeMillis();
        }
    }

    public static void setInterval(long millis) {
        intervalMillis = millis;
    }

    /** Remembers the network type; true when it differs from the one seen before. */
    public static synchronized boolean isNetworkChanged(String type) {
        boolean changed = networkType == null || !networkType.equals(type);
        networkType = type;
        return changed;
    }

    public static synchronized boolean isConfigExpired() {
        return cachedConfig == null;
    }

    public static synchronized void onConfigUpdated(String config) {
        cachedConfig = config;
    }

    public static synchronized String getCachedConfig() {
        return cachedConfig;
    }

    public static void clearRegistration() {
        SessionInfo.clearRegistration();
    }

    /** True once the service was stopped: no reconnect is scheduled then. */
    public static boolean isReady() {
        return SessionConfig.stopped;
    }

    public static void stop() {
        SessionConfig.stopped = true;
    }

    public static void setRegisterCode(int code) {
        registerCode = code;
    }

    /** A failed registration is retried unless the server answered it with an error code. */
    public static boolean shouldReconnect() {
        return registerCode == 0;
    }

    public static synchronized void setServer(String host, int port) {
        defaultHost = host;
        defaultPort = port;
    }

    public static synchronized String getDefaultHost() {
        return defaultHost;
    }

    public static synchronized int getDefaultPort() {
        return defaultPort;
    }

    public static synchronized void saveServer(String host, int port) {
        savedHost = host;
        savedPort = port;
    }

    public static synchronized String getSavedHost() {
        return savedHost;
    }

    public static synchronized int getSavedPort() {
        return savedPort;
    }

    /** Forgets the servers and the config, which are fetched again on the next connection. */
    public static synchronized void reset() {
        savedHost = null;
        savedPort = 0;
        cachedConfig = null;
    }

    /** The server's extra text goes into every report. */
    public static void setExtra(String extra) {
        SdkState.reportExtra = extra;
    }
}
