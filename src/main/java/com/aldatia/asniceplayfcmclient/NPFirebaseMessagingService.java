package com.aldatia.asniceplayfcmclient;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Keeps the device's push registration token; the SDK sends it to the push server after login.
 */
public class NPFirebaseMessagingService extends FirebaseMessagingService {
    public static String Token = "";

    @Override
    public void onNewToken(String token) {
        Log.i("NPGameLog", "onNewToken");
        Token = token;
    }
}
