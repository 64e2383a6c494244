package cn.jiguang.core.device;

import cn.jiguang.core.config.SessionInfo;
import cn.jiguang.device.StringUtils;
import cn.jiguang.utils.CommonUtils;

/**
 * Signs report values with the device's registration password.
 */
public final class Clock {

    private Clock() {
    }

    /** md5(password + value), or "" before registration. */
    public static String getSignedValue(String value) {
        String password = SessionInfo.getPassword();
        if (StringUtils.isEmpty(password)) {
            return "";
        }
        return CommonUtils.md5Utf8(password + value);
    }
}
