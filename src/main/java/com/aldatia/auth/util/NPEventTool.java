package com.aldatia.auth.util;

import android.app.Activity;
import android.os.Bundle;

import com.aldatia.authclient_three.LocalData;
import com.aldatia.niceplayevent.AldaTiaEvent;

/**
 * Logs a member feature event (e.g. QR code login) with the user's game uid.
 */
public class NPEventTool {

    public static void eventTrackMember(Activity activity, String eventName, String category) {
        Bundle bundle = new Bundle();
        bundle.putString("Category", category);
        bundle.putString("UID", LocalData.getNPGameUid(activity, true));
        new AldaTiaEvent(activity).logEvent(eventName, bundle);
    }
}
