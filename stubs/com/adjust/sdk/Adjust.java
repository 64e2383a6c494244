// Stand-in for the Adjust attribution SDK: no attribution service can be reached here, so once started
// the SDK gives the install its adid (a random id made once per install and kept in the app's
// preferences) and hands the install's attribution, an organic one with that adid, to the config's
// listener on the main thread.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";
    private static final String PREFERENCES = "adjust";
    private static final String KEY_ADID = "adid";
    private static AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i(TAG, "onCreate token = " + adjustConfig.appToken + " , environment = " + adjustConfig.environment);
        SharedPreferences preferences = adjustConfig.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (preferences.getString(KEY_ADID, null) == null) {
            preferences.edit().putString(KEY_ADID, UUID.randomUUID().toString().replace("-", "")).commit();
        }
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.adid = getAdid();
        attribution.trackerName = "Organic";
        attribution.network = "Organic";
        if (adjustConfig.onAttributionChangedListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> adjustConfig.onAttributionChangedListener.onAttributionChanged(attribution));
        }
    }

    public static void onResume() {
        Log.i(TAG, "onResume, started = " + (config != null));
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    /** The adid assigned to this install; null before Adjust has started. */
    public static String getAdid() {
        return config == null ? null : config.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_ADID, null);
    }
}
