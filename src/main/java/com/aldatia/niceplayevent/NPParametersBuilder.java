package com.aldatia.niceplayevent;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Builds the JSON of one event: its name as EventCommand, the user's UID (the NPUID the account SDK
 * saved, unless the event's data gives one), the SDK version, the app and device, the value, then
 * every entry of the event's data.
 */
public class NPParametersBuilder {
    public static String versionCode = sendHttpClient.version;
    private static NPParametersBuilder instance = null;
    private static Context appContext = null;
    public static NPParametersBuilder getInstance(Activity activity, boolean isAppsflyer) {
        appContext = activity.getApplicationContext();
        if (instance == null)
            instance = new NPParametersBuilder();
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public JSONObject getEventParameters(Activity activity, String eventName, double value, Bundle eventData) throws Exception {
        JSONObject params = new JSONObject();
        params.put("EventCommand", eventName);
        params.put(NPEventConstants.EVENT_PARAM_UID, Saveaccountandpassword.getNPUid(activity, true));
        params.put(NPEventConstants.EVENT_PARAM_VERSION, versionCode);
        params.put(NPEventConstants.EVENT_PARAMS_CREATETIME, System.currentTimeMillis());
        params.put("PackageName", activity.getPackageName());
        params.put("OSType", "1");
        params.put("OSVersion", String.valueOf(Build.VERSION.SDK_INT));
        params.put("Value", value);
        for (String key : eventData.keySet())
            params.put(key, JSONObject.wrap(eventData.get(key)));
        return params;
    }
}
