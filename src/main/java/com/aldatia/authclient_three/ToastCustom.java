/*
 * Wraps one Android toast so callers on any thread can show or cancel it, while a flag reports
 * whether it should still count as visible. show sets the flag at once, posts the toast's creation
 * to the main looper and clears the flag SHOW_TIME later. cancel clears the flag and posts its
 * cancel to the same queue, so it runs after a show that is still pending.
 */
package com.aldatia.authclient_three;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A short toast (e.g. the account name after login) that can be shown from any thread and tells
 * whether it is still on screen.
 */
public class ToastCustom {
    /**
     * Milliseconds after show before isShowing turns false; the handler counts this time and never
     * reads it from the toast.
     */
    private static final int SHOW_TIME = 2000;

    private final Activity mAct;
    private final String text;
    /**
     * Bound to the main looper, so toast work runs on the UI thread whatever thread calls show or
     * cancel.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only by show's posted runnable on the main thread, and null until it runs, which is why
     * cancel checks it.
     */
    private Toast toast = null;
    private boolean showing = false;

    private ToastCustom(Activity activity, String text) {
        mAct = activity;
        this.text = text;
    }

    public static ToastCustom makeText(Activity activity, String text) {
        return new ToastCustom(activity, text);
    }

    public void show() {
        showing = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                toast = Toast.makeText(mAct, text, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showing = false;
            }
        }, SHOW_TIME);
    }

    public boolean isShowing() {
        return showing;
    }

    public void cancel() {
        showing = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (toast != null)
                    toast.cancel();
            }
        });
    }
}
