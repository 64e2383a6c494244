/*
 * Derives registration state from SessionInfo's stored values and holds the report server address.
 */
package cn.jiguang.core.config;

import cn.jiguang.device.StringUtils;

/**
 * Registration state and the report server the push server names.
 */
public final class SdkConfig {
    /**
     * Null until setReportServer is called; volatile, so other threads see the latest value.
     */
    private static volatile String reportServer;

    private SdkConfig() {
    }

    public static boolean isRegistered() {
        // Needs both a nonzero juid and a non-empty registration id, so it turns false after a
        // registration is cleared.
        return SessionInfo.getJuid() != 0L && !StringUtils.isEmpty(SessionInfo.getRegistrationId());
    }

    public static void setReportServer(String server) {
        reportServer = server;
    }

    public static String getReportServer() {
        return reportServer;
    }
}
