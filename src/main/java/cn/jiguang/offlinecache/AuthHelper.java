package cn.jiguang.offlinecache;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.jiguang.api.SdkType;
import cn.jiguang.core.CoreConstants;
import cn.jiguang.core.SdkState;
import cn.jiguang.core.device.DeviceInfo;
import cn.jiguang.device.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDKs present in the app with their versions, their app keys, and the connection state and actions
 * passed on to them. Only the core is present here.
 */
public final class AuthHelper {
    private static final AuthHelper instance = new AuthHelper();
    private static final Map<String, String> versions = new LinkedHashMap<>();

    private AuthHelper() {
    }

    public static AuthHelper getInstance() {
        init();
        return instance;
    }

    /** Registers the core's version. */
    public static synchronized void init() {
        if (versions.isEmpty()) {
            versions.put(SdkType.JCORE.name(), CoreConstants.SDK_VERSION);
        }
    }

    public static synchronized String getVersion(String sdkName, String defaultValue) {
        String version = versions.get(sdkName);
        return version == null ? defaultValue : version;
    }

    /** The app key for an SDK that is present. */
    public String getAppKey(String sdkName, String defaultValue) {
        if (StringUtils.isEmpty(getVersion(sdkName, null))) {
            return defaultValue;
        }
        String appKey = DeviceInfo.getAppKey();
        return StringUtils.isEmpty(appKey) ? defaultValue : appKey;
    }

    /** Every feature is on; no switch turns one off here. */
    public boolean isFeatureEnabled(int feature) {
        return true;
    }

    /** Adds each present SDK's version under its name. */
    public synchronized void addFields(JSONObject report) throws JSONException {
        for (Map.Entry<String, String> entry : versions.entrySet()) {
            report.put(entry.getKey(), entry.getValue());
        }
    }

    /** Records the connection state: 1 logged in, -1 disconnected, 19 heartbeat answered. */
    public void reportState(Context context, long sessionId, int state) {
        SdkState.currentState = state;
    }

    /** Passes an action with its parameters to the SDKs as a broadcast inside the app. */
    public void dispatch(Context context, String action, long sessionId, Bundle param, Handler handler) {
        if (context != null && !StringUtils.isEmpty(action)) {
            cn.jiguang.device.DeviceInfo.sendActionBroadcast(context, action, param);
        }
    }
}
