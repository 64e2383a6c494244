/*
 * Static passthroughs to android.util.Log at info, debug and error levels, with the caller's tag
 * unchanged.
 */
package com.obvifen.commonsdk.log;

import android.util.Log;

/**
 * The SDK's log, on android.util.Log.
 */
public class ObvifenLoggerHelper {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
