package cn.jiguang.core.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import cn.jiguang.core.runtime.ContextHolder;
import cn.jiguang.utils.CommonUtils;

/**
 * The device and app values the register and login packets carry.
 */
public final class DeviceParams {
    private static final DeviceParams instance = new DeviceParams();

    private DeviceParams() {
    }

    public static DeviceParams getInstance() {
        return instance;
    }

    /** The active network's type plus one, or 0 when there is none. */
    public byte getNetworkTypeCode(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null ? 0 : (byte) (info.getType() + 1);
    }

    public String getHardwareId() {
        return Build.HARDWARE == null ? "" : Build.HARDWARE;
    }

    /** The Android id, or "" when no context is known yet. */
    public String getUdid() {
        Context context = ContextHolder.getInstance().getContext();
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getAppKey() {
        Context context = ContextHolder.getInstance().getContext();
        String appKey = context == null ? null : CommonUtils.getAppKeyFromMetadata(context);
        return appKey == null ? "" : appKey;
    }

    /** The package that installed the app, or "". */
    public String getChannel() {
        Context context = ContextHolder.getInstance().getContext();
        if (context == null) {
            return "";
        }
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? "" : installer;
        } catch (Exception e) {
            return "";
        }
    }
}
