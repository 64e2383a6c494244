package com.obvifen.x3dgame;

import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.toollist_three.icon.NPToolList;
import com.obvifen.commonsdk.CommonSdkFactory;

import java.lang.reflect.Field;

/**
 * The application as a new process starts it: Robolectric keeps class statics from test to test,
 * so the SDK's singletons and its busy flag are dropped before the application sets them up again.
 */
public class TestShareApplication extends ShareApplication {
    @Override
    public void onCreate() {
        reset(NPPlayGameSDK.class, "instance");
        reset(CommonSdkFactory.class, "login");
        reset(NPToolList.class, "npToolList");
        AuthHttpClient.isNetWorking = false; // a request the last test left running belongs to its process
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
}
