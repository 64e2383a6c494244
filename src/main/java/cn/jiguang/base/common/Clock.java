package cn.jiguang.base.common;

/**
 * The page tracker's name for the server-corrected time.
 */
public final class Clock {

    private Clock() {
    }

    public static long now() {
        return cn.jiguang.core.config.Clock.getTimestamp();
    }
}
