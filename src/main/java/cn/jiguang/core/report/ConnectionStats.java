package cn.jiguang.core.report;

import android.content.Context;

import cn.jiguang.log.Logger;

/**
 * Counts login attempts and their results.
 */
public final class ConnectionStats {
    private static final String TAG = ConnectionStats.class.getSimpleName();
    private static int attempts = 0;
    private static int failures = 0;

    private ConnectionStats() {
    }

    /** flag 1: the attempt failed; elapsed is the login's round trip in milliseconds. */
    public static synchronized void report(Context context, int result, long elapsed, int flag) {
        attempts++;
        if (flag != 0) {
            failures++;
        }
        Logger.d(TAG, result + " " + elapsed + " " + failures + "/" + attempts);
    }
}
