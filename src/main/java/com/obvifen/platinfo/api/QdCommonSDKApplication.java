package com.obvifen.platinfo.api;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.niceplayevent.AldaTiaAdjustHelp;
import com.aldatia.niceplayevent.AldaTiaEvent;
import com.obvifen.commonsdk.UtilMessage;

/**
 * The application the SDK layer starts in: it reads the platform settings from the manifest and
 * sets up the account SDK (before any activity, as it tracks them) and the attribution SDK.
 */
public class QdCommonSDKApplication extends Application {
    private static final String TAG = "QdCommonSDKApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        Bundle meta;
        try {
            meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Can't read the platform settings from the manifest", e);
            return;
        }
        UtilMessage.Ditchid = String.valueOf(meta.get("CommonSDK_DitchId"));
        // Like the platform layer, the SDK takes the app id and key without their first 8 characters.
        String appId = meta.getString("CommonSDK_AppID").substring(8);
        String appKey = meta.getString("CommonSDK_AppKey").substring(8);
        String adjustAppToken = meta.getString("CommonSDK_AdjustAppToken", "");
        NPPlayGameSDK.getInstance().initPlayGameServices(this, appId, appKey, meta.getString("CommonSDK_Base64Key", ""),
                meta.getString("CommonSDK_MainActivity", ""), !adjustAppToken.isEmpty());
        if (adjustAppToken.isEmpty()) {
            AldaTiaEvent.initAppsFlyerSDK(this);
        } else {
            new AldaTiaAdjustHelp().initAdjustSDK(this, adjustAppToken, meta.getString("CommonSDK_AdjustTrackerToken", ""), appId, appKey);
        }
    }
}
