// Stand-in for Play Games' Quest.
package com.google.android.gms.games.quest;

public interface Quest {
    Milestone getCurrentMilestone();
}
