/*
 * Static helpers that look up resource ids by name and type in the running app's package, read
 * device and app details, and hash strings. A lookup that finds nothing returns 0. The string,
 * version and hash helpers return an empty string on failure rather than throwing.
 */
package com.aldatia.auth.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * Resource lookups by name (the SDK's resources sit in the host app's package), device and app
 * info, and the MD5 used for request signs.
 */
public class NPUtil {
    private static final String TAG = "NPGameLog";

    private static int getIdentifier(Context context, String name, String type) {
        // Searches the context's own package; getIdentifier returns 0 when nothing matches, and no
        // real resource id is 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The string of that name, or "" when the app has none.
     */
    public static String getStringFromXml(Context context, String name) {
        int id = getIdentifier(context, name, "string");
        if (id == 0) {
            Log.d(TAG, "string not found : " + name);
            return "";
        }
        return context.getString(id);
    }

    public static int getIDFromDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getIDFromID(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getIDFromLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getIDFromAnim(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static String getPackgetName(Context context) {
        return context.getPackageName();
    }

    public static String getOSVersion() {
        // Returns the API level as a number string, for example "24" on API level 24, not the
        // release name.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static Locale getCurrentLocale(Context context) {
        // From API 24 (N), the first locale in the configuration's list is the primary one; older
        // levels have only the single deprecated locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return context.getResources().getConfiguration().getLocales().get(0);
        return context.getResources().getConfiguration().locale;
    }

    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none, so it becomes "".
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, e.toString());
            return "";
        }
    }

    /**
     * MD5 of the UTF-8 bytes as lower-case hex.
     */
    public static String MD5(String str) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return "";
        }
    }
}
