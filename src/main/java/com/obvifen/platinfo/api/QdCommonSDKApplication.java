package com.obvifen.platinfo.api;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.obvifen.commonsdk.UtilMessage;

/**
 * The application the SDK layer starts in: it reads the platform settings from the manifest.
 */
public class QdCommonSDKApplication extends Application {
    private static final String TAG = "QdCommonSDKApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("CommonSDK_DitchId") != null) {
                UtilMessage.Ditchid = String.valueOf(info.metaData.get("CommonSDK_DitchId"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Can't read the platform settings from the manifest", e);
        }
    }
}
