package cn.jiguang.offlinecache;

import android.content.Context;

import cn.jiguang.core.registry.SessionRegistry;
import cn.jiguang.core.runtime.ContextHolder;

/**
 * Gives the session's context to the classes called without one, and drops what the session holds on release.
 */
public final class SessionCleaner {
    private static final SessionCleaner instance = new SessionCleaner();

    private SessionCleaner() {
    }

    public static SessionCleaner getInstance() {
        return instance;
    }

    public void init(Context context) {
        ContextHolder.getInstance().init(context);
    }

    public static void clear() {
        SessionRegistry.getInstance().clear();
    }
}
