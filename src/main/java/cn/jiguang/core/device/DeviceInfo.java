package cn.jiguang.core.device;

import cn.jiguang.core.config.SdkConfig;
import cn.jiguang.core.config.SessionInfo;
import cn.jiguang.core.report.DeviceParams;

/**
 * The ids and the report server the report cache signs and sends with.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static long getUid() {
        return SessionInfo.getJuid();
    }

    public static String getAppKey() {
        return DeviceParams.getInstance().getAppKey();
    }

    public static String getReportUrl() {
        return SdkConfig.getReportServer();
    }
}
