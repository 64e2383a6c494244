/*
 * Gathers the log fields into a map on the calling thread, then posts them from a fresh thread
 * through NPHttpPost with a 10-second timeout. Only the reply's status code or the exception is
 * logged, so the caller never learns the outcome.
 */
package com.aldatia.auth.util;

import android.app.Activity;
import android.util.Log;

import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one SDK debug log line to the log server on a background thread, only while the server
 * has switched SDK logging on (SDKLog 1 in the maintenance reply).
 */
public class NPDebugLogUtils {
    private static final String TAG = "NPDebugLogUtils";

    public static void sendDebugLogToServer(final Activity activity, final String features, final String functionname,
                                            final String key1, final String status, final String message) {
        if (NPPlayGameSDK.SDKLogState != 1)
            return;
        final Map<String, String> params = new HashMap<String, String>();
        params.put("appid", AuthHttpClient.AppID);
        params.put("projectname", "ASGameHubAuthClient_Three");
        params.put("features", features);
        params.put("functionname", functionname);
        String uid = LocalData.getNPUid(activity, true);
        // uid and key1 are left out of the form when empty. key1 must not be null, or length()
        // throws before any thread starts.
        if (uid.length() != 0)
            params.put("uid", uid);
        if (key1.length() != 0)
            params.put("key1", key1);
        params.put("status", status);
        params.put("message", message);
        // Each call starts its own thread, with no pool or queue, so every log line makes a
        // separate network request off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] response = new NPHttpPost().send(AuthHttpClient.DebugLogUrl, params, 10000);
                    Log.d(TAG, "sendDebugLog status = " + response[0]);
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }
        }).start();
    }
}
