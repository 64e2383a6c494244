// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a service that would be told
// of new registration tokens; no messaging server delivers any here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
