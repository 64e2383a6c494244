// Stand-in for the live voice room module (its audio and server are not in this tree): it keeps only
// whether the room's voice runs, which the SDK's restart, stop and clear calls set.
package com.aldatia.voice_live;

import android.app.Activity;
import android.util.Log;

/**
 * The live voice room's lifecycle, opened after login when the server turns LiveStatus on: it is
 * stopped while the game is stopped, restarted when the game starts again, and cleared when the
 * main activity is destroyed. The room itself (its audio and server) is not part of this tree.
 */
public class AldaTiaVoiceLive {
    private static final String TAG = "NPVoiceLive";
    private static AldaTiaVoiceLive instance = null;

    private Activity mAct;
    private boolean isVoiceRunning = true;

    private AldaTiaVoiceLive(Activity activity) {
        mAct = activity;
    }

    public static AldaTiaVoiceLive getInstance(Activity activity) {
        if (instance == null)
            instance = new AldaTiaVoiceLive(activity);
        instance.mAct = activity;
        return instance;
    }

    public void checkAndRestartVoice() {
        if (!isVoiceRunning) {
            Log.i(TAG, "restart voice");
            isVoiceRunning = true;
        }
    }

    public void stopVoiceLive() {
        Log.i(TAG, "stop voice");
        isVoiceRunning = false;
    }

    public void clear() {
        Log.i(TAG, "clear");
        isVoiceRunning = false;
        mAct = null;
        instance = null;
    }
}
