package cn.jiguang.core.data;

import android.content.Context;

import cn.jiguang.core.config.SessionConfig;
import cn.jiguang.core.config.SessionInfo;
import cn.jiguang.core.runtime.ContextHolder;

/**
 * The ids for the status packet header and the app keys already reported, per SDK.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /** The session id, written where the packets carry it. */
    public static int getUid() {
        return SessionConfig.getSid();
    }

    /** The juid, written where the packets carry it. */
    public static long getImei() {
        return SessionInfo.getJuid();
    }

    public static String getReportedKey(String sdkName) {
        Context context = ContextHolder.getInstance().getContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(DeviceInfo.class.getName(), Context.MODE_PRIVATE).getString(sdkName, null);
    }

    public static void setReportedKey(String sdkName, String key) {
        Context context = ContextHolder.getInstance().getContext();
        if (context != null) {
            context.getSharedPreferences(DeviceInfo.class.getName(), Context.MODE_PRIVATE).edit().putString(sdkName, key).apply();
        }
    }
}
