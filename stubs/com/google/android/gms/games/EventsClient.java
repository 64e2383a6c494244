// Stand-in for Play Games' EventsClient: no Play Games service, so increments go nowhere.
package com.google.android.gms.games;

public class EventsClient {
    public void increment(String eventId, int incrementAmount) {
    }
}
