package com.obvifen.x3dgame.lib;

import android.content.ComponentName;
import android.os.IBinder;
import android.util.Log;

import com.obvifen.pushservice.QdPushService;

/**
 * Static front for the game's local notifications: forwards each call to the push service bound
 * by X3DGameActivity. Calls made while no service is bound are dropped with a log line.
 */
public class NotificationHelper {

    private static final String TAG = "NotificationHelper";

    private static QdPushService.NotificationBinder sService = null;

    /**
     * service is null when the connection is lost; the service runs in the game's process, so the
     * binder is its local NotificationBinder.
     */
    public static void setNotificationService(ComponentName name, IBinder service) {
        Log.d(TAG, "setNotificationService " + name + " " + service);
        sService = (QdPushService.NotificationBinder) service;
    }

    public static void setForgroundProcName(String procName) {
        if (sService != null) {
            sService.setForgroundProcName(procName);
        }
    }

    public static void scheduleNotification(int id, int delaySec, String content, String tips, int alert_on) {
        if (sService == null) {
            Log.e(TAG, "scheduleNotification " + id + ": push service not bound");
            return;
        }
        sService.scheduleNotification(id, delaySec, content, tips, alert_on);
    }

    public static void unscheduleNotification(int id) {
        if (sService != null) {
            sService.unscheduleNotification(id);
        }
    }

    public static void unscheduleAllNotifications() {
        if (sService != null) {
            sService.unscheduleAllNotifications();
        }
    }

    public static void readyForNotificationService() {
        if (sService != null) {
            sService.readyForNotificationService();
        }
    }

    /** The activity unbinds its connection itself; this only drops the binder held here. */
    public static void unbindService() {
        sService = null;
    }
}
