package com.aldatia.niceplayevent;

import android.content.Context;

/**
 * The user's game UID and Adjust tokens as the event SDK saves them, and the NPUID the account SDK
 * saves (prefs "DATA", key "NPUID"). Getters return "" and never null.
 */
public class Saveaccountandpassword {
    private static final String USER_UID = "UserUID";
    private static final String USER_ADJUST_TOKEN = "UserAdjustToken";
    private static final String USER_ADJUST_TRACKER_TOKEN = "UserAdjustTrackerToken";
    private static final String NPUID = "NPUID";

    public static void saveUserUid(String uid, Context ctx) {
        EventLocalData.save(ctx, USER_UID, uid);
    }

    public static String getUserUid(Context ctx) {
        return EventLocalData.get(ctx, USER_UID, true);
    }

    public static void saveUserAdjustToken(String adjustToken, Context ctx) {
        EventLocalData.save(ctx, USER_ADJUST_TOKEN, adjustToken);
    }

    public static String GetUserAdjustToken(Context ctx) {
        return EventLocalData.get(ctx, USER_ADJUST_TOKEN, true);
    }

    public static void saveUserAdjustTrackerToken(String adjustTrackerToken, Context ctx) {
        EventLocalData.save(ctx, USER_ADJUST_TRACKER_TOKEN, adjustTrackerToken);
    }

    public static String GetUserAdjustTrackerToken(Context ctx) {
        return EventLocalData.get(ctx, USER_ADJUST_TRACKER_TOKEN, true);
    }

    public static String getNPUid(Context ctx, boolean decode) {
        return EventLocalData.get(ctx, NPUID, decode);
    }
}
