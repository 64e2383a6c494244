/*
 * Registration values live in static fields and are loaded lazily from SharedPreferences the first
 * time a getter runs while ContextHolder has a context. Until then getters return the in-memory
 * values and retry loading on the next call. saveRegistration and clearRegistration overwrite all
 * four values and write them back, and writes made before a context exists stay only in memory.
 * The synchronized methods guard the four values and the loaded flag together.
 */
package cn.jiguang.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jiguang.core.report.DeviceParams;
import cn.jiguang.core.runtime.ContextHolder;
import cn.jiguang.session.ConnectionState;

/**
 * The device's registration (juid, password, registration id, aid), kept in SharedPreferences once a
 * context is known, and the current session id and stop reason. AccountConfig, SessionConfig, SdkConfig
 * and Clock read the same values.
 */
public final class SessionInfo {
    static long juid = 0L;
    static String password;
    static String registrationId;
    static String aid;
    /**
     * Set at login and never persisted, so it starts at 0 in each process.
     */
    static volatile int sid = 0;
    private static volatile ConnectionState stopReason;
    /**
     * Once true, the preferences file is never read again in this process.
     */
    private static boolean loaded = false;

    private SessionInfo() {
    }

    /**
     * The file is named after this class; this returns null while no context is known.
     */
    private static SharedPreferences preferences() {
        Context context = ContextHolder.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(SessionInfo.class.getName(), Context.MODE_PRIVATE);
    }

    private static void load() {
        if (!loaded) {
            SharedPreferences preferences = preferences();
            if (preferences != null) {
                // Set only when preferences exist, so calls made before a context is known try
                // loading again later; missing keys keep the current in-memory values.
                loaded = true;
                juid = preferences.getLong("juid", juid);
                password = preferences.getString("password", password);
                registrationId = preferences.getString("registrationId", registrationId);
                aid = preferences.getString("aid", aid);
            }
        }
    }

    private static void store() {
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            // apply() writes in the background; putString with null removes that key, so a cleared
            // registration leaves only juid 0 in the file.
            preferences.edit().putLong("juid", juid).putString("password", password)
                    .putString("registrationId", registrationId).putString("aid", aid).apply();
        }
    }

    /**
     * The device id is read from DeviceParams each time and is not stored here.
     */
    public static String getDeviceId() {
        return DeviceParams.getInstance().getUdid();
    }

    public static synchronized long getJuid() {
        load();
        return juid;
    }

    /** The password is the uid the server gave at registration; login sends its digest. */
    public static synchronized String getPassword() {
        load();
        return password;
    }

    static synchronized String getRegistrationId() {
        load();
        return registrationId;
    }

    public static void setSid(int value) {
        sid = value;
    }

    public static ConnectionState getStopReason() {
        return stopReason;
    }

    /**
     * The stop reason is kept only in memory.
     */
    public static void setStopReason(ConnectionState reason) {
        stopReason = reason;
    }

    public static synchronized void saveRegistration(long juid, String uid, String regId, String aid) {
        // Marking loaded first stops a later getter from reloading the file over these new values.
        loaded = true;
        SessionInfo.juid = juid;
        SessionInfo.password = uid;
        SessionInfo.registrationId = regId;
        SessionInfo.aid = aid;
        store();
    }

    /**
     * After this, SdkConfig.isRegistered is false and getPassword returns null.
     */
    static synchronized void clearRegistration() {
        loaded = true;
        juid = 0L;
        password = null;
        registrationId = null;
        aid = null;
        store();
    }
}
