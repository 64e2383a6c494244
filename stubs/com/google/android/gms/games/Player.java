// Stand-in for Play Games' Player.
package com.google.android.gms.games;

import android.net.Uri;

public interface Player {
    String getDisplayName();

    Uri getIconImageUri();

    String getPlayerId();
}
