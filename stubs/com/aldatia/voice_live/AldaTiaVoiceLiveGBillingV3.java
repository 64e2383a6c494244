// Stand-in for the live voice room module's Google Play billing (the room, its audio and server are not
// in this tree): it keeps only the last purchase result the SDK forwards to it.
package com.aldatia.voice_live;

import android.util.Log;

/**
 * Receives the result of a Google Play purchase started from the live voice room (request
 * GBillingLive_REQUEST, forwarded by NPPlayGameSDK.onActivityResult) and keeps the last one.
 */
public class AldaTiaVoiceLiveGBillingV3 {
    private static final String TAG = "NPVoiceLive";
    private static AldaTiaVoiceLiveGBillingV3 instance = null;

    private int lastCode = 0;
    private String lastMessage = "";

    public static AldaTiaVoiceLiveGBillingV3 getInstance() {
        if (instance == null)
            instance = new AldaTiaVoiceLiveGBillingV3();
        return instance;
    }

    public void sendOnAldaTiaTradeGoogleFinished(int code, String message) {
        Log.i(TAG, "GBilling finished code = " + code + " message = " + message);
        lastCode = code;
        lastMessage = message;
    }
}
