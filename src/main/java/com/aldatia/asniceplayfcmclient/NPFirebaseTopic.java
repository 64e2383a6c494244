/*
 * Logs each subscribe or unsubscribe request, then passes the topic name to Firebase Cloud
 * Messaging through its shared instance; both calls return at once, and their outcome is never
 * checked.
 */
package com.aldatia.asniceplayfcmclient;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Push topics by language (en-US, zh-TW, zh-CN, ko-KR, ja-JP).
 */
public class NPFirebaseTopic {
    private static final String TAG = "NPGameLog";

    public void subscribeToTopic(String topic) {
        Log.i(TAG, "subscribeToTopic " + topic);
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        Log.i(TAG, "unsubscribeFromTopic " + topic);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }
}
