// Stand-in for Play Games' EventsClient: each signed-in player's event counts are kept in this
// process; signed out, increments go nowhere.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.Map;

public class EventsClient {
    /** Player id and event id to its count. */
    private static final Map<String, Long> counts = new HashMap<String, Long>();

    private final GoogleSignInAccount account;

    EventsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public void increment(String eventId, int incrementAmount) {
        if (account != null) {
            String key = Games.playerId(account) + "/" + eventId;
            Long count = counts.get(key);
            counts.put(key, (count == null ? 0 : count) + incrementAmount);
        }
    }
}
