// Stand-in for Play Games' LeaderboardsClient: no Play Games service, so there is no leaderboard
// screen, and scores go nowhere.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    private static final int SIGN_IN_REQUIRED = 4;

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Task.forException(new ApiException(new Status(SIGN_IN_REQUIRED)));
    }

    public void submitScore(String leaderboardId, long score) {
    }
}
