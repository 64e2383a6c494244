/*
 * Application class that runs the parent SDK application's setup first, then initialises the share
 * helper with this application as its context.
 */
package com.obvifen.x3dgame;

import android.content.Context;

import com.obvifen.platinfo.api.QdCommonSDKApplication;
import com.obvifen.x3dgame.lib.ShareHelper;

public class ShareApplication extends QdCommonSDKApplication {
    private static boolean isChangeToForeground = true;

    @Override
    public void onCreate() {
        super.onCreate();
        ShareHelper.InitJShare(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

}
