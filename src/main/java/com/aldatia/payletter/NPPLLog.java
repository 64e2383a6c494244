/*
 * Gates debug, error and info output under one tag behind a static flag that stays off until
 * SetDebugMode(true).
 */
package com.aldatia.payletter;

import android.util.Log;

public class NPPLLog {

    private static String tag = "PaymentSdk";
    private static boolean Debugmode = false;
    public static void SetDebugMode(boolean enabled) {
        // Logs regardless of the flag, so each switch of the mode is recorded.
        Log.d(tag, "Setting DebugMode to " + enabled);
        Debugmode = enabled;
    }
    public static void d(String message) {
        if(!Debugmode)
            return;
        Log.d(tag, message);
    }
    public static void e(String message) {
        if(!Debugmode)
            return;
        Log.e(tag, message);
    }
    public static void i(String message) {
        if(!Debugmode)
            return;
        Log.i(tag, message);
    }
}
