package com.obvifen.x3dgame.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Registered by X3DGameActivity for ACTION_BATTERY_CHANGED; keeps the last battery charge in
 * percent for Unity3DHelper.getLevel. The broadcast is sticky, so the level is known as soon as
 * the receiver is registered.
 */
public class BatteryReceiver extends BroadcastReceiver {

    static int sLevel = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level >= 0 && scale > 0) {
            sLevel = level * 100 / scale;
        }
    }
}
