/*
 * Forwards tagged messages to android.util.Log at the verbose, debug, info, warn and error levels.
 * Each message goes through String.valueOf, so a null message is logged as "null" and doesn't
 * throw. The longer-named methods just call the one-letter ones. The protected constructor lets
 * cn.jiguang.logging.Logger extend this class.
 */
package cn.jiguang.log;

import android.util.Log;

/**
 * Writes the push core's log lines to android.util.Log.
 */
public class Logger {

    protected Logger() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable thrown) {
        Log.w(tag, String.valueOf(msg), thrown);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void logThrowable(String tag, String msg, Throwable thrown) {
        w(tag, msg, thrown);
    }
}
