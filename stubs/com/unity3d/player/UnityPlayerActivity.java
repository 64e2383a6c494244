// Stand-in for the Unity engine's host activity (com.unity3d.player.UnityPlayerActivity).
// The engine and the game's scenes are not part of this project; this plain Activity lets the
// game shell's activity run its own code on top of it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
