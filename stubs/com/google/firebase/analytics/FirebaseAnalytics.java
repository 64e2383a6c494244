// Stand-in for Firebase Analytics: no Firebase service can be reached here, so each event and user
// property is written to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * Firebase drops events whose names break its naming rules; this stub checks nothing and logs
     * every name and Bundle as given.
     */
    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent " + name + " " + params);
    }

    /**
     * Firebase clears the property when value is null; here a null value is only logged.
     */
    public void setUserProperty(String name, String value) {
        Log.i(TAG, "setUserProperty " + name + " = " + value);
    }

    public static class Event {
        public static final String LOGIN = "login";
        public static final String SIGN_UP = "sign_up";
        public static final String TUTORIAL_BEGIN = "tutorial_begin";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String LEVEL_UP = "level_up";
        public static final String EARN_VIRTUAL_CURRENCY = "earn_virtual_currency";
        public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
        public static final String ADD_TO_WISHLIST = "add_to_wishlist";
        public static final String POST_SCORE = "post_score";
        public static final String LEVEL_END = "level_end";
        public static final String LEVEL_START = "level_start";
        public static final String UNLOCK_ACHIEVEMENT = "unlock_achievement";
        public static final String JOIN_GROUP = "join_group";
        public static final String SELECT_CONTENT = "select_content";
    }

    public static class Param {
        public static final String METHOD = "method";
        public static final String CHARACTER = "character";
        public static final String LEVEL = "level";
        public static final String LEVEL_NAME = "level_name";
        public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";
        public static final String VALUE = "value";
        public static final String PRICE = "price";
        public static final String ITEM_NAME = "item_name";
        public static final String SCORE = "score";
        public static final String SUCCESS = "success";
        public static final String GROUP_ID = "group_id";
    }
}
