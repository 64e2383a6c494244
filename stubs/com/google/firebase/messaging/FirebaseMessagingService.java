// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: when the service is created it
// tells onNewToken the registration token of this install, made once and kept in the app's
// preferences; no messaging server delivers any messages here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.UUID;

public class FirebaseMessagingService extends Service {
    private static final String PREFERENCES = "com.google.firebase.messaging";
    private static final String TOKEN = "token";

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences preferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":" + getPackageName();
            preferences.edit().putString(TOKEN, token).apply();
        }
        onNewToken(token);
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
