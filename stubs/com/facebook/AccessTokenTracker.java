// Stand-in for the Facebook SDK's AccessTokenTracker: started trackers hear of each change of the
// current token.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> trackers = new ArrayList<AccessTokenTracker>();

    public AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        if (!trackers.contains(this))
            trackers.add(this);
    }

    public void stopTracking() {
        trackers.remove(this);
    }

    /**
     * This runs at once on the setter's thread, where the SDK delivers changes through a local
     * broadcast.
     */
    static void notifyChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(trackers))
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
    }
}
