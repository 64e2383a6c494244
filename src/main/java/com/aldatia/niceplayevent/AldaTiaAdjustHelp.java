/*
 * Sets up the Adjust SDK once per install and records its attribution. initAdjustSDK stores the
 * tokens and app credentials in static fields. While no attribution JSON is saved locally, it
 * calls initcheckAdjustSDK, which asks a server through sendHttpClient which Adjust environment to
 * use. The reply picks "production" or "sandbox" for setAdjustConfig. That method starts Adjust
 * with a listener that copies each attribution value into the static ADJ fields and saves them
 * together as one JSON string. Registered lifecycle callbacks then forward every activity resume
 * and pause to Adjust.
 */
package com.aldatia.niceplayevent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AldaTiaAdjustHelp {
    private static String TAG = "AldaTiaAdjustHelp";
    static private Activity mContext;
    public static String AJtoken = "";
    public static String AJtracketoken = "";
    private static String trackerToken = "";
    private static String Adjustid = "";
    //adjust key value initialization
    public static String appToken = "", ADJtrackerAdid = "", ADJtrackerToken = "", ADJtrackerName = "", ADJnetwork = "", ADJcampaign = "", ADJadgroup = "", ADJcreative = "", ADJclickLabel = "", environment = "", AppID = "", AppKey = "";
    /**
     * Set to true by the attribution listener the first time Adjust reports attribution; nothing
     * in this class resets it.
     */
    public static boolean isAttributionChanged = false;

    public void initAdjustSDK(Application app, String apptoken, String trackerToken, String appid, String appkey) {
        appToken = apptoken;
        AppID = appid;
        AppKey = appkey;
        EventLocalData.saveAdjapptoken(app, appToken);
        // Writes the static trackerToken through the instance, so the value is shared by every
        // instance and read later by initcheckAdjustSDK.
        this.trackerToken = trackerToken;
        AldaTiaEvent.isAppsflyer = false;
        // Setup runs only while the saved attribution info is an empty string. Once the listener
        // has stored its JSON, later calls log and skip Adjust setup entirely.
        if (EventLocalData.getAttributionInfo(app, true).equals("") || EventLocalData.getAttributionInfo(app, true) == null) {
            initcheckAdjustSDK(app, appid, appkey);
        } else {
            Log.e(TAG, "ADJID already exist");
        }
    }

    // 向伺服器查詢 Adjust 應使用的環境，再依結果初始化 Adjust
    public void initcheckAdjustSDK(Application app, String appid, String appkey) {
        // Copies the static tokens into the fields the asynchronous callback below reads, so it
        // uses the values set by initAdjustSDK.
        AJtoken = appToken;
        AJtracketoken = trackerToken;
        Log.i(TAG, "into check mode api");

        sendHttpClient sendhtt = new sendHttpClient(app.getApplicationContext());
        sendhtt.setEventAdjustListener(new sendHttpClient.OnEventAdjustListener() {
            @Override
            public void onProcessModeAdjust(int code, String text, int Type) {
                /*
                 *PRODUCTION Env.ENVIRONMENT_PRODUCTION
                 *SANDBOX Env.ENVIRONMENT_SANDBOX
                 * */
                switch (code) {
                    // Only code 1 with Type 0 selects sandbox; every other code, including unknown
                    // ones through default, selects production. For example, code 1 with Type 0
                    // gives "sandbox", while code -100 or 2 gives "production". Code 1 with a Type
                    // other than 0 or 1 configures nothing. In each branch, environment is
                    // assigned only after setAdjustConfig returns, so during that call it still
                    // holds its earlier value.
                    case -2:
                        setAdjustConfig(app, AJtoken, AJtracketoken, "production");
                        environment = "production";
                        Log.d(TAG, "資料不存在");
                        break;
                    case -1:
                        setAdjustConfig(app, AJtoken, AJtracketoken, "production");
                        environment = "production";
                        Log.d(TAG, "參數有空值");
                        break;
                    case 1:
                        //正式
                        if (Type == 1) {
                            setAdjustConfig(app, AJtoken, AJtracketoken, "production");
                            environment = "production";
                            Log.d(TAG, "AdjustConfig ENVIRONMENT_PRODUCTION");
                        }
                        //測試
                        if (Type == 0) {
                            setAdjustConfig(app, AJtoken, AJtracketoken, "sandbox");
                            environment = "sandbox";
                            Log.d(TAG, "AdjustConfig ENVIRONMENT_SANDBOX");
                        }
                        break;
                    case 2:
                        setAdjustConfig(app, AJtoken, AJtracketoken, "production");
                        environment = "production";
                        Log.d(TAG, "not done ! AdjustConfig ENVIRONMENT_PRODUCTION");
                        break;
                    case -100:
                        setAdjustConfig(app, AJtoken, AJtracketoken, "production");
                        environment = "production";
                        Log.d(TAG, "Sign憑證錯誤");
                        break;
                    default:
                        setAdjustConfig(app, AJtoken, AJtracketoken, "production");
                        environment = "production";
                        Log.d(TAG, "not done ! AdjustConfig ENVIRONMENT_PRODUCTION");
                        break;
                }
            }
        });

        // The listener is attached before this request is sent, so the reply is handled by the
        // switch above; appid and appkey are passed on unchanged.
        sendhtt.AdjustStatus(appid, appkey, app);

    }

    private void setAdjustConfig(Application app, String token, String tracketoken, String env) {
        AdjustConfig config = new AdjustConfig(app, token, env);
        Log.i("ADJAttributionChanged", "config here");
        // An empty tracker token leaves Adjust without a default tracker.
        if (!tracketoken.equals("")) {
            config.setDefaultTracker(tracketoken);
        }
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                isAttributionChanged = true;
                Log.i("ADJAttributionChanged", "attribution adid");
                String ADJid = attribution.adid;
                Log.i("ADJAttributionChanged", "attribution.adid =" + ADJid);
                // The adid is stored only when none is saved yet, so the first reported adid
                // persists over later ones.
                if (EventLocalData.getAdjustid(app, true).equals("") || EventLocalData.getAdjustid(app, true) == null) {
                    EventLocalData.saveAdjID(app, ADJid);
                }
                // Each field is copied only when non-null, so a later attribution with a missing
                // value keeps the one from an earlier callback rather than clearing it.
                if (attribution.adid != null) {
                    ADJtrackerAdid = attribution.adid;
                }
                Log.i("ADJAttributionChanged", "attribution.adid = " + ADJtrackerAdid);
                if (attribution.trackerToken != null) {
                    ADJtrackerToken = attribution.trackerToken;
                }
                Log.i("ADJAttributionChanged", "attribution.trackerToken = " + ADJtrackerToken);
                if (attribution.trackerName != null) {
                    ADJtrackerName = attribution.trackerName;
                }
                Log.i("ADJAttributionChanged", "attribution.trackerName = " + ADJtrackerName);
                if (attribution.network != null) {
                    ADJnetwork = attribution.network;
                }
                Log.i("ADJAttributionChanged", "attribution.network = " + ADJnetwork);
                if (attribution.campaign != null) {
                    ADJcampaign = attribution.campaign;
                }
                Log.i("ADJAttributionChanged", "attribution.campaign = " + ADJcampaign);

                if (attribution.adgroup != null) {
                    ADJadgroup = attribution.adgroup;
                }
                Log.i("ADJAttributionChanged", "attribution.adgroup  = " + ADJadgroup);
                if (attribution.creative != null) {
                    ADJcreative = attribution.creative;
                }
                Log.i("ADJAttributionChanged", "attribution.creative  = " + ADJcreative);
                if (attribution.clickLabel != null) {
                    ADJclickLabel = attribution.clickLabel;
                }
                Log.i("ADJAttributionChanged", "attribution.clickLabel  = " + ADJclickLabel);
                try {
                    // All eight fields go into one JSON object, and saving it makes the check in
                    // initAdjustSDK skip setup on later calls. A JSONException only prints the
                    // stack trace and leaves any earlier saved value in place.
                    JSONObject ADJobj = new JSONObject();
                    ADJobj.put("adid", ADJtrackerAdid);
                    ADJobj.put("trackerToken", ADJtrackerToken);
                    ADJobj.put("trackerName", ADJtrackerName);
                    ADJobj.put("network", ADJnetwork);
                    ADJobj.put("campaign", ADJcampaign);
                    ADJobj.put("adgroup", ADJadgroup);
                    ADJobj.put("creative", ADJcreative);
                    ADJobj.put("clickLabel", ADJclickLabel);
                    EventLocalData.saveAttributionInfo(app, ADJobj.toString());
                    Log.d("AttributionInfo_test", "AttributionInfo test = " + EventLocalData.getAttributionInfo(app, true));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Adjust is started with the config, then told directly that the app is in the foreground.
        // The lifecycle callbacks registered below only report activities resumed from then on.
        Adjust.onCreate(config);
        onNPResume();
        Log.i("Adjustconfig", "HERE");
        Log.i("Adjustregister", "registerStart");
        // After registration, every activity resume and pause in the app is forwarded to Adjust
        // through activityLifecycleCallba.
        app.registerActivityLifecycleCallbacks(activityLifecycleCallba);
        Log.i("Adjustregister", "registerFinish");

    }

    /**
     * Static entry points that forward resume and pause to Adjust without going through the
     * lifecycle callbacks.
     */
    public static void onNPResume() {
        Log.i(TAG, "onNPResume");
        Adjust.onResume();
    }

    public static void onNPPause() {
        Log.i(TAG, "onPause");
        Adjust.onPause();
    }

    /**
     * Only onActivityResumed and onActivityPaused act, calling Adjust.onResume and Adjust.onPause;
     * the other callbacks just log.
     */
    public static Application.ActivityLifecycleCallbacks activityLifecycleCallba = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.i(TAG, "aaaonNPCreate");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.i(TAG, "aaaonNPStarted");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.i(TAG, "aaaonNPResume");
            Adjust.onResume();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.i(TAG, "aaaonNPStopped");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.i(TAG, "aaaonNPPaused");
            Adjust.onPause();
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.i(TAG, "aaaonNPDestroyed");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }
    };


    /**
     * Returns the static mContext Activity as a Context; getDeviceId relies on it to reach the
     * content resolver.
     */
    public static Context getAppContext() {
        return mContext;
    }

    /**
     * Reads the ANDROID_ID secure setting through the resolver of getAppContext().
     */
    private String getDeviceId() {
        return Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Reads the adid Adjust currently holds and saves it only when none is stored yet.
     */
    public void getAdjustid(Application app) {
        Adjustid = Adjust.getAdid();
        Log.i("Adjustconfig", "Adjustid auth = " + Adjustid);
        try {
            // If Adjust.getAdid returns null, equals throws here and the catch below logs it
            // instead of saving anything.
            if (!Adjustid.equals("")) {
                if (EventLocalData.getAdjustid(app, true).equals("")) {
                    EventLocalData.saveAdjID(app, Adjustid);
                    Log.i("Adjustconfig", "Adjustid = " + Adjustid);
                }
            } else {
                // No adid yet: the attribution callback saves it once Adjust assigns one.
                Log.i("Adjustconfig", "Adjustid not assigned yet");
            }

        } catch (Exception e) {
            Log.e(TAG, "ADJid GET ERROR = " + e);
        }
    }
}
