// Stand-in for Play Games' LeaderboardsClient: the signed-in player's leaderboard screen is an
// intent for Play Games' scores view of that leaderboard; each player's best score is kept in this
// process. Signed out, there is no screen and scores go nowhere.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    private static final int SIGN_IN_REQUIRED = 4;
    /** Player id and leaderboard id to the best score. */
    private static final Map<String, Long> best = new HashMap<String, Long>();

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        if (account == null)
            return Task.forException(new ApiException(new Status(SIGN_IN_REQUIRED)));
        return Task.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId));
    }

    public void submitScore(String leaderboardId, long score) {
        if (account != null) {
            String key = Games.playerId(account) + "/" + leaderboardId;
            Long old = best.get(key);
            best.put(key, old == null ? score : Math.max(old, score));
        }
    }
}
