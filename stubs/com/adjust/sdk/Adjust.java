// Stand-in for the Adjust attribution SDK: no attribution service can be reached here, so the SDK
// only keeps its configuration and whether a session is running; no adid is ever assigned.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i(TAG, "onCreate token = " + adjustConfig.appToken + " , environment = " + adjustConfig.environment);
    }

    public static void onResume() {
        Log.i(TAG, "onResume, started = " + (config != null));
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    /** The adid the attribution service assigned; null while it has assigned none. */
    public static String getAdid() {
        return null;
    }
}
