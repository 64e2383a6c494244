// Stand-in for the Unity engine's UnityPlayer: the game's scripts are not here, so each message sent
// to them is recorded (and printed) so that a run or a test can read what the game received.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Each message as {object, method, argument}, oldest first. */
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String obj, String method, String arg) {
        synchronized (messages) {
            messages.add(new String[]{obj, method, arg});
        }
        System.out.println("UnitySendMessage " + obj + "." + method + "(" + arg + ")");
    }
}
