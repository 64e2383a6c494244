/*
 * Adds more level names on top of cn.jiguang.log.Logger's static methods: trace, notice, warning,
 * caution, severe and critical map onto the verbose, info, warn and error levels. The overloads
 * that take a Throwable pass it to android.util.Log, so its stack trace is logged with the
 * message. As in the parent, a null message becomes "null".
 */
package cn.jiguang.logging;

import android.util.Log;

/**
 * The connection classes' log names, written through cn.jiguang.log.Logger.
 */
public final class Logger extends cn.jiguang.log.Logger {

    private Logger() {
    }

    public static void trace(String tag, String msg) {
        v(tag, msg);
    }

    public static void trace(String tag, String msg, Throwable thrown) {
        Log.v(tag, String.valueOf(msg), thrown);
    }

    public static void info(String tag, String msg, Throwable thrown) {
        Log.i(tag, String.valueOf(msg), thrown);
    }

    public static void notice(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable thrown) {
        w(tag, msg, thrown);
    }

    public static void warning(String tag, String msg) {
        w(tag, msg);
    }

    public static void caution(String tag, String msg) {
        w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable thrown) {
        Log.e(tag, String.valueOf(msg), thrown);
    }

    public static void severe(String tag, String msg) {
        e(tag, msg);
    }

    public static void critical(String tag, String msg) {
        e(tag, msg);
    }
}
