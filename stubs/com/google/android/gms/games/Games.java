// Stand-in for Play Games' Games entry point: hands out the stand-in clients for the signed-in
// Google account (null when none is signed in).
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(account);
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(account);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(account);
    }

    public static EventsClient getEventsClient(Activity activity, GoogleSignInAccount account) {
        return new EventsClient(account);
    }

    /** The Play Games player id of a Google account: "g" and a number made from the account's name. */
    static String playerId(GoogleSignInAccount account) {
        return "g" + (account.getAccount().name.hashCode() & 0xffffffffL);
    }
}
