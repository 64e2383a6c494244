// Stand-in for Play Games' AchievementsClient: no Play Games service, so there is no achievements
// screen, and unlocks and increments go nowhere.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class AchievementsClient {
    private static final int SIGN_IN_REQUIRED = 4;

    public Task<Intent> getAchievementsIntent() {
        return Task.forException(new ApiException(new Status(SIGN_IN_REQUIRED)));
    }

    public void unlock(String id) {
    }

    public void increment(String id, int numSteps) {
    }
}
