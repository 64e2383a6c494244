package com.aldatia.niceplayevent;

import android.content.Context;

import com.aldatia.authclient_three.LocalData;

/**
 * The user's game UID and Adjust tokens as the event SDK saves them (in LocalData's store), and the
 * NPUID the account SDK saves. Getters return "" and never null.
 */
public class Saveaccountandpassword {
    private static final String USER_UID = "npUserUID";
    private static final String USER_ADJUST_TOKEN = "npUserAdjustToken";
    private static final String USER_ADJUST_TRACKER_TOKEN = "npUserAdjustTrackerToken";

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
        return LocalData.getNPUid(ctx, decode);
    }
}
