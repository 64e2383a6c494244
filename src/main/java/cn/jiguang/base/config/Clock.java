package cn.jiguang.base.config;

import cn.jiguang.core.config.SessionInfo;

/**
 * The crash reports' names for the server time offset and the device's juid.
 */
public final class Clock {

    private Clock() {
    }

    public static long getTimeOffset() {
        return cn.jiguang.core.config.Clock.getTimeOffset();
    }

    public static long getIdentifier() {
        return SessionInfo.getJuid();
    }
}
