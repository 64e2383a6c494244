/*
 * Thin wrappers over android.util.Log. The one-argument d uses the fixed tag NPGameLog; the others
 * pass the caller's tag straight through.
 */
package com.aldatia.auth.util;

import android.util.Log;

/**
 * The SDK's log calls.
 */
public class NPGameLog {
    private static final String TAG = "NPGameLog";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
