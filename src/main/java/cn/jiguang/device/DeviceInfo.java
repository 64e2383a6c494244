/*
 * Puts Android system services and a few helpers behind static methods, so the push core can reach
 * them with only a Context. Two pieces of static state are kept: the listener of the armed alarm
 * and the partial wake lock. The methods that touch them are synchronized on the class, so
 * scheduling, cancelling, acquiring and releasing never interleave. The alarm re-arms itself from
 * its own callback, so one call to scheduleAlarm keeps waking the connection manager until
 * cancelAlarm runs.
 */
package cn.jiguang.device;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import cn.jiguang.core.config.AccountConfig;
import cn.jiguang.core.config.Clock;
import cn.jiguang.core.report.DeviceParams;
import cn.jiguang.session.ConnectionManager;
import cn.jiguang.utils.CommonUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device and app services the push core uses: network, battery, alarm, wake lock, broadcasts,
 * notifications and the saved ids.
 */
public final class DeviceInfo {
    /**
     * Null or not held means acquireWakeLock may create and take a new lock.
     */
    private static PowerManager.WakeLock wakeLock;
    /**
     * Kept so that cancelAlarm can pass the same listener object to AlarmManager.cancel; null when
     * no alarm is armed.
     */
    private static AlarmManager.OnAlarmListener alarmListener;

    private DeviceInfo() {
    }

    public static String describe(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
    }

    /**
     * Returns the manifest app key, or "" when there is none.
     */
    public static String getDeviceKey(Context context) {
        return getAppKeyFromMetadata(context);
    }

    public static String getAppKeyFromMetadata(Context context) {
        String appKey = CommonUtils.getAppKeyFromMetadata(context);
        // CommonUtils gives null when the meta-data is missing or the lookup fails; turning that
        // into "" spares callers a null check.
        return appKey == null ? "" : appKey;
    }

    public static String getDeviceIdentifier(Context context) {
        return DeviceParams.getInstance().getUdid();
    }

    public static String md5String(String text) {
        return CommonUtils.md5Utf8(text);
    }

    /** "a.b.c" as (a << 16) | (b << 8) | c; 0 when it is no version. */
    public static long parseVersionCode(String version) {
        // The parts are shifted in one byte at a time: "1.2.3" gives ((1 << 8 | 2) << 8) | 3 =
        // 0x010203 = 66051. A missing part counts as 0, so "2.5" gives 0x020500 = 132352. Parts
        // after the third are ignored, and each part keeps only its low 8 bits, so 256 becomes 0.
        long code = 0L;
        String[] parts = version.split("\\.");
        try {
            for (int index = 0; index < 3; index++) {
                code = (code << 8) | (index < parts.length ? Integer.parseInt(parts[index].trim()) & 0xff : 0);
            }
        } catch (NumberFormatException e) {
            // A part that is not a number makes the whole code 0, even when the earlier parts were
            // valid.
            return 0L;
        }
        return code;
    }

    public static void sendActionBroadcast(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendBroadcastWithExtra(Context context, String action, String key, String value) {
        Bundle extras = new Bundle();
        extras.putString(key, value);
        sendActionBroadcast(context, action, extras);
    }

    /** Shows the text in a notification on a channel named after the app. */
    public static void postNotification(Context context, String text, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        // From API 26 a notification needs a channel. Creating a channel again with the same id
        // updates the existing one rather than adding a second, so it is created on every post.
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = context.getPackageName();
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        // Auto-cancel removes the notification when it is tapped; posting again with the same id
        // replaces the earlier notification.
        builder.setSmallIcon(context.getApplicationInfo().icon).setContentText(text).setAutoCancel(true);
        manager.notify(id, builder.build());
    }

    /** Keeps the aid in SharedPreferences and in a file of the files dir. */
    public static void saveIdEverywhere(Context context, String aid) {
        // A null or empty aid writes nothing, so an id saved earlier stays in place.
        if (StringUtils.isEmpty(aid)) {
            return;
        }
        context.getSharedPreferences(DeviceInfo.class.getName(), Context.MODE_PRIVATE).edit().putString("aid", aid).apply();
        FileOutputStream stream = null;
        try {
            // MODE_PRIVATE overwrites the file, so it holds only the latest aid, written in the
            // platform's default charset.
            stream = context.openFileOutput(DeviceInfo.class.getName(), Context.MODE_PRIVATE);
            stream.write(aid.getBytes());
        } catch (IOException e) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static void clearRegistration(Context context) {
        Clock.clearRegistration();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The battery level from the last battery broadcast, or -1 when none is known. */
    public static int getBatteryLevel(Context context) {
        // With a null receiver, registerReceiver only returns the last sticky battery intent, so
        // nothing has to be unregistered afterwards.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }

    /**
     * Wakes the connection manager once per heartbeat interval (15 s until the server gives one):
     * it connects when there is no session and sends a heartbeat when there is.
     */
    public static synchronized void scheduleAlarm(final Context context) {
        final AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager == null) {
            return;
        }
        // Cancelling first keeps at most one alarm armed, since each call installs a new listener.
        cancelAlarm(context);
        alarmListener = new AlarmManager.OnAlarmListener() {
            @Override
            public void onAlarm() {
                // Runs on the main looper through the handler passed to set. Re-arming right after
                // reads the interval again, so a heartbeat interval received from the server
                // applies from the next round.
                ConnectionManager.getInstance().scheduleHeartbeat(new Bundle());
                scheduleAlarm(context);
            }
        };
        int interval = AccountConfig.getHeartbeatInterval();
        // For example, an interval of 180 gives 180000 ms; 0 or a negative interval falls back to
        // 15000 ms.
        long delay = interval > 0 ? interval * 1000L : 15000L;
        // ELAPSED_REALTIME_WAKEUP keeps counting during deep sleep and wakes the device when it
        // fires; this listener form of set requires API 24.
        manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay,
                DeviceInfo.class.getName(), alarmListener, new Handler(Looper.getMainLooper()));
    }

    public static synchronized void cancelAlarm(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null && alarmListener != null) {
            manager.cancel(alarmListener);
        }
        alarmListener = null;
    }

    public static synchronized void acquireWakeLock(Context context) {
        // Returns while a lock is still held, so repeated calls don't stack holds and one
        // releaseWakeLock frees it.
        if (context == null || (wakeLock != null && wakeLock.isHeld())) {
            return;
        }
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (manager != null) {
            wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, DeviceInfo.class.getName());
            // Acquired with no timeout, so the lock stays held until releaseWakeLock runs.
            wakeLock.acquire();
        }
    }

    public static synchronized void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Dropped after release so that the next acquire creates a fresh lock.
        wakeLock = null;
    }
}
