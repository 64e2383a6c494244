package cn.jiguang.base.identity;

import cn.jiguang.core.report.DeviceParams;

/**
 * The device id and the app's channel, as one text.
 */
public final class DeviceIdentity {

    private DeviceIdentity() {
    }

    public static String getIdentity() {
        return DeviceParams.getInstance().getUdid() + "|" + DeviceParams.getInstance().getChannel();
    }
}
