package com.obvifen.x3dgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import stubserver.VendorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's start, as a user starts it: the launcher's permission gate hands on to the game's
 * activity, which tells the game's scripts that it started and resumed. Prints what the game got.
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
    public void startsFromTheLauncherAndTellsTheGame() {
        UnityPlayer.messages.clear();
        start();
        assertEquals(1, received("OnStart").size());
        assertEquals(1, received("OnResume").size());
        System.out.println("The game received:");
        for (String[] m : UnityPlayer.messages) {
            System.out.println("  " + m[0] + "." + m[1] + "(" + m[2] + ")");
        }
    }
}
