/*
 * Gives status packets a message id from the shared session sequence and reports the active
 * network through ContextHolder's context. It answers -1 or false while no context is set.
 */
package cn.jiguang.core.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.jiguang.core.config.SessionConfig;
import cn.jiguang.core.runtime.ContextHolder;
import cn.jiguang.device.DeviceInfo;

/**
 * Message ids and network state for the status packets.
 */
public final class Clock {

    private Clock() {
    }

    public static long nextMessageId() {
        // Uses the same counter as SessionConfig.getSequence, so ids run on from the last number
        // either class handed out, starting at 1.
        return SessionConfig.getSequence();
    }

    /** The active network's type, or -1 when there is none. */
    public static int getNetworkState() {
        Context context = ContextHolder.getInstance().getContext();
        if (context == null) {
            return -1;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info is null when the device is offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // This is a ConnectivityManager type constant, for example 1 for Wi-Fi.
        return info == null ? -1 : info.getType();
    }

    public static boolean isNetworkOnline() {
        Context context = ContextHolder.getInstance().getContext();
        // Delegates to cn.jiguang.device.DeviceInfo, not the DeviceInfo class in this package.
        return context != null && DeviceInfo.isNetworkConnected(context);
    }
}
