/*
 * Computes MD5 digests as lowercase hex, reads the app key from the manifest meta-data and
 * forwards the network check to DeviceInfo. The digest and key lookups return null on failure
 * instead of throwing.
 */
package cn.jiguang.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.jiguang.api.SdkType;
import cn.jiguang.device.DeviceInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 in lowercase hex, network state and the app key from the manifest.
 */
public final class CommonUtils {
    /** The manifest meta-data that holds the app key. */
    public static final String APP_KEY_META_DATA = SdkType.JCORE.name() + "_APPKEY";

    private CommonUtils() {
    }

    public static String md5Bytes(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder builder = new StringBuilder();
            for (byte value : digest) {
                // Masking with 0xff stops negative bytes from printing with sign extension: byte
                // -1 gives "ff". Each of the 16 digest bytes gives two digits, so the result is 32
                // characters.
                builder.append(String.format("%02x", value & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String md5Utf8(String text) {
        // A null text gives null. The text is encoded as UTF-8, so the digest doesn't depend on
        // the device's default charset.
        return text == null ? null : md5Bytes(text.getBytes(StandardCharsets.UTF_8));
    }

    public static boolean isNetworkConnected(Context context) {
        return DeviceInfo.isNetworkConnected(context);
    }

    public static String getAppKeyFromMetadata(Context context) {
        try {
            // A missing package or any other lookup failure is caught and gives null, as does an
            // app without meta-data.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get(APP_KEY_META_DATA);
            // toString turns a value stored as a number into text too.
            return value == null ? null : value.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
