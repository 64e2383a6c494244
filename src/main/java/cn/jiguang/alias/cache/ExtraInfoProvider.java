/*
 * Collects the app's manifest meta-data into a map of text values keyed by the manifest names, for
 * attaching to crash reports.
 */
package cn.jiguang.alias.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's manifest meta-data, sent with crash reports.
 */
final class ExtraInfoProvider {

    private ExtraInfoProvider() {
    }

    static Map<String, Object> getExtraInfo(Context context) {
        Map<String, Object> extra = new HashMap<>();
        try {
            // Without the GET_META_DATA flag, metaData would be null and the map would stay empty.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                for (String key : info.metaData.keySet()) {
                    // Values of any type become their text, so an integer entry 5 is stored as
                    // "5".
                    extra.put(key, String.valueOf(info.metaData.get(key)));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The map is empty when the package lookup fails or the manifest has no meta-data.
        return extra;
    }
}
