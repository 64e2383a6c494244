package com.obvifen.x3dgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatia.authclient_three.AuthHttpClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubserver.VendorServer;

/**
 * The program's start, as a user starts it: the launcher's permission gate hands on to the game's
 * activity, which tells the game's scripts that it started and resumed; the account SDK then asks
 * for the privacy consent and signs in a guest. Prints what the game got.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    /** Starts the game from its launcher with storage granted; returns the running game activity. */
    public static ActivityController<MainActivity> start() {
        VendorServer.start();
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionsActivity launcher = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        return game;
    }

    /** Starts the game and agrees to the privacy terms, as a first-time user; returns once the game got its login. */
    public static ActivityController<MainActivity> startAndLogIn() {
        ActivityController<MainActivity> game = start();
        tap(text("np_private_dialog_checkbox"));
        tap(text("np_provicy_dialog_btn1"));
        for (int i = 0; i < 400 && received("LoginResult").isEmpty(); i++) {
            idle();
        }
        return game;
    }

    public static String text(String name) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    /** Lets the background requests answer and the main thread run what they posted. */
    public static void idle() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    public static void awaitDialogWith(String text) {
        for (int i = 0; i < 400 && find(text) == null; i++) {
            idle();
        }
    }

    /** Taps the view that shows this text in the newest dialog (or the nearest of its parents that takes taps), once it
     *  shows and the SDK's requests have ended (the SDK drops a call made while one runs; a user is slower). */
    public static void tap(String text) {
        awaitDialogWith(text);
        for (int i = 0; i < 100 && AuthHttpClient.isNetWorking; i++) {
            idle();
        }
        View view = find(text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static List<String> received(String method) {
        List<String> args = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                if ("GameMain".equals(m[0]) && m[1].equals(method)) {
                    args.add(m[2]);
                }
            }
        }
        return args;
    }

    @Test
    public void startsFromTheLauncherAndSignsInAGuest() {
        UnityPlayer.messages.clear();
        startAndLogIn();
        assertEquals(1, received("OnStart").size());
        assertEquals(1, received("OnResume").size());
        assertEquals(1, received("LoginResult").size());
        assertTrue(received("LoginResult").get(0).contains("NPGameUid"));
        System.out.println("The game received:");
        for (String[] m : UnityPlayer.messages) {
            System.out.println("  " + m[0] + "." + m[1] + "(" + m[2] + ")");
        }
    }
}
