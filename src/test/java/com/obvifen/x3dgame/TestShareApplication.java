package com.obvifen.x3dgame;

import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.toollist_three.icon.NPToolList;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.login.LoginManager;
import com.obvifen.commonsdk.CommonSdkFactory;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The application as a new process starts it: Robolectric keeps class statics from test to test,
 * so the SDK's singletons and its busy flag are dropped before the application sets them up again,
 * and so are the Facebook stand-in's token and its trackers (the last test's dialogs).
 */
public class TestShareApplication extends ShareApplication {
    @Override
    public void onCreate() {
        reset(NPPlayGameSDK.class, "instance");
        reset(CommonSdkFactory.class, "login");
        reset(NPToolList.class, "npToolList");
        reset(AccessToken.class, "currentAccessToken");
        reset(LoginManager.class, "instance");
        ((List<?>) field(AccessTokenTracker.class, "trackers")).clear();
        // a request the last test left running belongs to its process: it may end (its reply is dropped
        // with that test's looper), else the flag is cleared
        for (int i = 0; i < 60 && AuthHttpClient.isNetWorking; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        AuthHttpClient.isNetWorking = false;
        super.onCreate();
    }

    private static void reset(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
