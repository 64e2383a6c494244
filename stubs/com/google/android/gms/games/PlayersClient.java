// Stand-in for Play Games' PlayersClient: no Play Games service, so there is no current player.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class PlayersClient {
    private static final int SIGN_IN_REQUIRED = 4;

    public Task<Player> getCurrentPlayer() {
        return Task.forException(new ApiException(new Status(SIGN_IN_REQUIRED)));
    }
}
