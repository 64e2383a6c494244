package cn.jiguang.session;

import android.content.Context;

import cn.jiguang.base.common.ServiceState;

/**
 * Turns the push service on or off.
 */
public final class ServiceHelper {

    private ServiceHelper() {
    }

    public static void setEnabled(Context context, boolean enabled) {
        ServiceState.setAvailable(enabled);
    }
}
