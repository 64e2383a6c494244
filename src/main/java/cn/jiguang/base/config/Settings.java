package cn.jiguang.base.config;

/**
 * The crash log switch; crash reports are sent while it is on.
 */
public final class Settings {
    private static volatile boolean crashLogEnabled = true;

    private Settings() {
    }

    public static boolean isCrashLogEnabled() {
        return crashLogEnabled;
    }

    public static void setCrashLogEnabled(boolean enabled) {
        crashLogEnabled = enabled;
    }

    public static boolean isReportEnabled() {
        return crashLogEnabled;
    }
}
