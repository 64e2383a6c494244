package com.obvifen.pushservice;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import java.util.List;

/**
 * Local notification service: the game schedules notifications through the binder returned by
 * onBind, and each one is posted by popNotificationNow when its delay has passed. Subclasses
 * decide how a notification looks. The pending notifications live in this process only.
 */
public class QdPushService extends Service {

    private static final String TAG = "QdPushService";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SparseArray<Runnable> mPending = new SparseArray<Runnable>();
    private final NotificationBinder mBinder = new NotificationBinder();
    private String mForgroundProcName;

    /**
     * Called from the same process only; the IBinder handed to onServiceConnected is this object.
     * Its methods may run on any thread; the pending table is guarded by itself.
     */
    public class NotificationBinder extends Binder {

        public void setForgroundProcName(String procName) {
            mForgroundProcName = procName;
        }

        /**
         * alert_on 0 skips the notification when the game is in the foreground at that moment;
         * any other value always posts it.
         */
        public void scheduleNotification(final int id, int delaySec, final String content, final String tips, final int alert_on) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    synchronized (mPending) {
                        if (mPending.get(id) != this) {
                            return;
                        }
                        mPending.remove(id);
                    }
                    if (alert_on == 0 && isForground()) {
                        Log.d(TAG, "game in foreground, notification " + id + " skipped");
                        return;
                    }
                    popNotificationNow(id, tips, content);
                }
            };
            synchronized (mPending) {
                unscheduleNotification(id);
                mPending.put(id, task);
            }
            mHandler.postDelayed(task, delaySec * 1000L);
        }

        public void unscheduleNotification(int id) {
            synchronized (mPending) {
                Runnable task = mPending.get(id);
                if (task != null) {
                    mHandler.removeCallbacks(task);
                    mPending.remove(id);
                }
            }
        }

        public void unscheduleAllNotifications() {
            synchronized (mPending) {
                for (int i = 0; i < mPending.size(); i++) {
                    mHandler.removeCallbacks(mPending.valueAt(i));
                }
                mPending.clear();
            }
        }

        /** The game is up again: the notifications already posted are cleared from the bar. */
        public void readyForNotificationService() {
            getNotificationManager().cancelAll();
        }
    }

    /**
     * The starter passes its process name as extra "Name"; it stands until setForgroundProcName
     * names another. A restart by the system brings a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getStringExtra("Name") != null) {
            mForgroundProcName = intent.getStringExtra("Name");
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mBinder.unscheduleAllNotifications();
        super.onDestroy();
    }

    protected void popNotificationNow(int id, String title, String msg) {
    }

    protected NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private boolean isForground() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null || mForgroundProcName == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (mForgroundProcName.equals(info.processName)) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
