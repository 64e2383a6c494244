/*
 * Keeps one process-wide context for classes that are called without one.
 */
package cn.jiguang.core.runtime;

import android.content.Context;

/**
 * Holds the application context for the classes that are called without one.
 */
public final class ContextHolder {
    private static final ContextHolder instance = new ContextHolder();
    /**
     * Null until init is called; volatile, so other threads see the latest value.
     */
    private volatile Context context;

    private ContextHolder() {
    }

    public static ContextHolder getInstance() {
        return instance;
    }

    public void init(Context context) {
        // A null argument is ignored and the earlier context is kept; a later non-null call
        // replaces it, preferring the application context.
        if (context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public Context getContext() {
        return context;
    }
}
