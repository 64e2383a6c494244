// Stand-in for Play Games' quest Milestone.
package com.google.android.gms.games.quest;

public interface Milestone {
    byte[] getCompletionRewardData();
}
