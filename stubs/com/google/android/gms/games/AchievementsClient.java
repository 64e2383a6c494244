// Stand-in for Play Games' AchievementsClient: the signed-in player's achievements screen is an
// intent for Play Games' achievements view; unlocks and steps are kept for each player in this
// process. Signed out, there is no screen and nothing is kept.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {
    private static final int SIGN_IN_REQUIRED = 4;
    /** Player id and achievement id to its steps (Integer.MAX_VALUE once unlocked). */
    private static final Map<String, Integer> steps = new HashMap<String, Integer>();

    private final GoogleSignInAccount account;

    AchievementsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Intent> getAchievementsIntent() {
        if (account == null)
            return Task.forException(new ApiException(new Status(SIGN_IN_REQUIRED)));
        return Task.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                .putExtra("com.google.android.gms.games.PLAYER_ID", Games.playerId(account)));
    }

    public void unlock(String id) {
        if (account != null)
            steps.put(Games.playerId(account) + "/" + id, Integer.MAX_VALUE);
    }

    public void increment(String id, int numSteps) {
        if (account != null) {
            String key = Games.playerId(account) + "/" + id;
            Integer done = steps.get(key);
            steps.put(key, (int) Math.min(Integer.MAX_VALUE, (done == null ? 0L : done) + numSteps));
        }
    }
}
