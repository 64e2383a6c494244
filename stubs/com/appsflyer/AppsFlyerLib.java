// Stand-in for the AppsFlyer attribution SDK: no attribution service can be reached here, so no
// conversion data ever arrives; the install id is made once and kept in the app's preferences, and
// each tracked event is written to the log.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private String currencyCode;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init key = " + key);
        return this;
    }

    public void startTracking(Application application, String key) {
        Log.i(TAG, "startTracking key = " + key + " , uid = " + getAppsFlyerUID(application));
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences pref = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = pref.getString("uid", "");
        if (uid.equals("")) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().replace("-", "");
            pref.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void setCurrencyCode(String code) {
        currencyCode = code;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues + " currency = " + currencyCode);
    }
}
