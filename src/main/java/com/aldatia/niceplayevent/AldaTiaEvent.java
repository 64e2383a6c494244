/*
 * Records game analytics events and sends them out to several places. Each logEvent call builds a
 * JSON payload through NPParametersBuilder, posts it to the event server through AsyncTaskEvent,
 * and copies it to a QA tool app over AIDL when that app is installed. It also forwards chosen
 * event names to AppsFlyer, Facebook and Firebase. A second path, the stack path, buffers events
 * in the default SharedPreferences and posts them as one batch. Most state is static, so the
 * Activity, advertising ID and one-time EventInit flag are shared by every instance, and the
 * static helpers that read the Activity depend on the constructor having run at least once.
 */
package com.aldatia.niceplayevent;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldatia.qatool.IEventAidlInterface;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AldaTiaEvent {
    private static String TAG 								= "AldaTiaEvent";
    private sendHttpClient          npsendHttpClient        = null;
    /**
     * Advertising ID, filled in by getAID in the background. It stays "" until the lookup
     * finishes, and it stays "" if no Play Store package is installed. send and setstackEvent
     * write it into each payload as "AID", so events logged before the lookup completes carry an
     * empty value.
     */
    private static String           AID                     = "";
    private static String 			AppID 					= "";
    private static String 			AppKey 					= "";
    private static String 			ADJid 					= "";
    /**
     * Public copies of appToken and trackerToken, taken when initcheckAdjustSDK runs.
     */
    public static String 			AJtoken 				= "";
    public static String 			AJtracketoken 			= "";
    private static String 			appToken 				= "";
    private static String 			trackerToken 			= "";
    private NPParametersBuilder		mBuilder				= null;
    /**
     * Passed to NPParametersBuilder once, in the constructor, and also read on every logEvent to
     * decide whether AppsFlyer gets the event. Changing it later affects only the second use for
     * instances that already exist.
     */
    public static boolean			isAppsflyer				= true;
    public static boolean 			isAdjustConfig			= true;

    /**
     * Guards the Adjust tracker-info request in send. send clears it after firing a request for a
     * UID that is not yet in the saved list, and the response listener sets it back to true on
     * failure codes and on a new-UID success.
     */
    private static boolean			isadjustTrackerInfo		= true;
    private static boolean 			isadjust				= false;
    private static boolean 			isEventInit				= false;
    /**
     * Per instance while mService is static. A newly constructed AldaTiaEvent starts unconnected
     * and binds to the QA service again on its first send, even if another instance already holds
     * a connection.
     */
    private boolean 				isServiceConnected		= false;
    private static boolean 			isFacebook				= true;
    private static boolean 			isFirebase				= true;
    /**
     * Overwritten by every constructor call. All static helpers (token getters and setters, stack
     * buffering, initcheckAdjustSDK, getAttributionId) act on the most recently supplied Activity
     * and see null before the first construction.
     */
    private static Activity			mAct;
    private static IEventAidlInterface 	mService;
    private ServiceConnection 		qaServiceConnection		= null;
    private FirebaseAnalytics 		mFirebaseAnalytics;
    private String                  fileName                = "/image";
    /**
     * SharedPreferences key whose value is a JSON array string of buffered stack events, or ""
     * when the buffer is empty.
     */
    private static String 			StackKey	        	= "eventstackkey";
    private OnOpenIdListener 		monOpenIdListener;
    static OnAdJidustCheckListener onAdJidustCheckListener;
    /**
     * Set by callers before logging. The Firebase mapping reads GA4roleID for EventGetLevel and
     * GA4serverID for EventLevelStart. Both are "" if never set.
     */
    public static String 			GA4roleID				= "";
    public static String			environment				= "";
    public static String			GA4serverID				= "";

    /**
     * Holds the last payload built. logEvent and logstackEvent overwrite it on every call before
     * handing it on.
     */
    JSONObject jsonobj_params;

    /**
     * Shares the Activity through the static field and gets the parameter builder. It starts an
     * advertising ID lookup only while AID is still empty, so once a lookup has stored an ID,
     * later instances skip it. After a failed lookup, each new instance tries again.
     */
    public AldaTiaEvent(Activity activity){
        mAct = activity;
        mBuilder = NPParametersBuilder.getInstance(mAct, isAppsflyer);
        if(AID.compareTo("") == 0)
            getAID(mAct);
    }

    public void setAdJidListener(OnAdJidustCheckListener onoadJidustCheckListener){
        onAdJidustCheckListener = onoadJidustCheckListener;
    }

    /**
     * Returns "0" when no instance has been built yet, because mAct is set only by the
     * constructor.
     */
    public String GetAldaTiaUID() {
        return ((mAct != null) ? Saveaccountandpassword.getUserUid(mAct):"0");
    }

    public static String GetAdjustToken() {
        return ((mAct != null) ? Saveaccountandpassword.GetUserAdjustToken(mAct):"0");
    }

    public static String GetAdjustTrackerToken() {
        return ((mAct != null) ? Saveaccountandpassword.GetUserAdjustTrackerToken(mAct):"0");
    }

    /**
     * Either of these two package names counts as a Play Store install, which getAID requires
     * before asking for an advertising ID.
     */
    private static final String GooglePlayStorePackageNameOld = "com.google.market";
    private static final String GooglePlayStorePackageNameNew = "com.android.vending";
    private static final String mAppsFlyerDevKey = "YOUR_APPSFLYER_DEV_KEY";


    /**
     * Clears the stored Adjust app token and Adjust id first. This matters downstream: send adds
     * the AppsFlyer app and user IDs to payloads only while that stored app token is empty.
     */
    public static void initAppsFlyerSDK(Application application) {
        Application app = application;
        EventLocalData.clearAdjapptoken(app);
        EventLocalData.clearAdjustid(app);
        isadjust = false;
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                for (String attrName : data.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + data.get(attrName));
                    // On a first launch (is_first_launch equal to "true", ignoring case), the
                    // whole conversion map is serialised as JSON and saved encrypted. A failure to
                    // save is only logged, so the conversion data is then lost for this launch.
                    if(data.containsKey("is_first_launch") && data.get("is_first_launch").toString().equalsIgnoreCase("true")){
                        try {
                            JSONObject jsonobj_web;
                            jsonobj_web = new JSONObject(data);
                            EventLocalData.saveAndEncryptNPAFInfo(app, jsonobj_web.toString());
                        }
                        catch (Exception e) {
                            Log.d(TAG, "saveAndEncryptNPAFInfo Exception : " + e.toString());
                        }

                    }
                }
            }
            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }
            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }
            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };
        Log.d(TAG, "AppsFlyerLib init check start");
        // init registers the conversion listener and startTracking begins reporting. Both calls
        // take the same dev key and must follow in this order so that the listener is in place
        // when data arrives.
        AppsFlyerLib.getInstance().init(mAppsFlyerDevKey, conversionDataListener, app.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(app, mAppsFlyerDevKey);
        Log.d(TAG, "AppsFlyerLib init check finish");

    }

    public static void initcheckAdjustSDK(Application application, String aldaTiaAppID, String aldaTiaAppKey) {
        AJtoken = appToken;
        AJtracketoken = trackerToken;
        // Built with the shared static Activity, which is null until an AldaTiaEvent has been
        // constructed.
        sendHttpClient npsendHttpClient = new sendHttpClient(mAct);
        Application app = application;
        npsendHttpClient.setEventAdjustListener(new sendHttpClient.OnEventAdjustListener() {
            @Override
            public void onProcessModeAdjust(int nStatus, String strMessage, int nMode) {
                // Maps the server's answer to the Adjust environment saved for later. Sandbox is
                // stored only when status is 1 and mode is 0. Every error status, status 2 and any
                // unknown status store production, and status 1 with a mode other than 0 or 1
                // stores nothing. Examples: (1, 0) → sandbox, (1, 1) → production, (-100, any
                // mode) → production.
                switch (nStatus) {
                    case -2://資料不存在
                        EventLocalData.saveAdjMode(app, AdjustConfig.ENVIRONMENT_PRODUCTION);
                        Log.d(TAG, "資料不存在");
                        break;
                    case -1://有空值
                        EventLocalData.saveAdjMode(app, AdjustConfig.ENVIRONMENT_PRODUCTION);
                        Log.d(TAG, "參數有空值");
                        break;
                    case 1:
                        if (nMode == 0) {
                            EventLocalData.saveAdjMode(app, AdjustConfig.ENVIRONMENT_SANDBOX);
                            Log.d(TAG, "AdjustConfig ENVIRONMENT_SANDBOX");
                        }
                        if (nMode == 1) {
                            EventLocalData.saveAdjMode(app, AdjustConfig.ENVIRONMENT_PRODUCTION);
                            Log.d(TAG, "AdjustConfig ENVIRONMENT_PRODUCTION");
                        }
                        break;
                    case 2://not done
                        EventLocalData.saveAdjMode(app, AdjustConfig.ENVIRONMENT_PRODUCTION);
                        Log.d(TAG, "not done ! AdjustConfig ENVIRONMENT_PRODUCTION");
                        break;
                    case -100://Sign憑證錯誤
                        EventLocalData.saveAdjMode(app, AdjustConfig.ENVIRONMENT_PRODUCTION);
                        Log.d(TAG, "Sign憑證錯誤");
                        break;
                    default:
                        EventLocalData.saveAdjMode(app, AdjustConfig.ENVIRONMENT_PRODUCTION);
                        Log.d(TAG, "not done ! AdjustConfig ENVIRONMENT_PRODUCTION");
                        break;
                }
            }
        });
        // Sent after the listener is attached, so the response always goes through the mapping
        // above.
        npsendHttpClient.AdjustStatus(aldaTiaAppID, aldaTiaAppKey, app);
    }

    /**
     * Registers whatever callbacks the caller supplies, for example an instance of
     * AdjustLifecycleCallbacks, on the given Application.
     */
    public static void setadjustconfigcallback(Application applicationnp, Application.ActivityLifecycleCallbacks activecallback) {
        applicationnp.registerActivityLifecycleCallbacks(activecallback);
    }

    private static boolean CheckGooglePlayAppInstalled(Context context){

        // GET_UNINSTALLED_PACKAGES also lists packages that were removed while keeping their data,
        // so such a store install still counts. The scan stops at the first match.
        for(PackageInfo pInfo : context.getApplicationContext().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES)){
            if(pInfo.packageName.equals(GooglePlayStorePackageNameOld) || pInfo.packageName.equals(GooglePlayStorePackageNameNew)){
                return true;
            }
        }
        return false;
    }

    public interface OnOpenIdListener {
        void onAldaTiaUIDBack(int result, String message);
    }

    public static String testGetADJidInAuth() {
        // Returns Adjust's own device id straight from the SDK, without using the value stored in
        // EventLocalData.
        return Adjust.getAdid();
    }

    public interface OnAdJidustCheckListener {
        void onProcessDoneAdjust(String StrAdjustID);
    }

    public void logstackEvent(String EventName){
        logstackEvent(EventName, null);
    }

    /**
     * Takes the buffered path instead of the immediate one. The value is fixed at 0, the EventInit
     * substitution and third-party forwarding are skipped, and any exception is swallowed, which
     * silently drops the event.
     */
    public void logstackEvent(String EventName, Bundle eventData){
        try {
            if(eventData == null) {
                Bundle bundle = new Bundle();
                jsonobj_params = mBuilder.getEventParameters(mAct, EventName, 0, bundle);
            }else {
                jsonobj_params = mBuilder.getEventParameters(mAct, EventName, 0, eventData);
            }
            setstackEvent(jsonobj_params);
        }catch(Exception e){
        }
    }

    private static void setstackEvent(JSONObject jsonobj_params) throws Exception {
        Log.d("AldaTiaSDK" ,"versionCode: " + NPParametersBuilder.versionCode);

        // Mutates the caller's payload in place, adding the current AID, possibly "", before it is
        // buffered.
        jsonobj_params.put("AID", AID);		// append
        Log.d("AldaTiaSDK","AID: "+AID);
        Log.d("AldaTiaSDK", "Event Parameters: " + jsonobj_params);
        CheckIfNeedToSendEventOrSave(jsonobj_params, false);
    }

    /**
     * Decides whether a stack event is sent now or kept in SharedPreferences. In both branches, a
     * batch that is sent is wrapped as EventCommand "EventStackEvent" with the current epoch
     * milliseconds and the events as a JSON array string.
     */
    private static void CheckIfNeedToSendEventOrSave(JSONObject jsonobj_params, boolean isonDestroy)throws Exception{

        // The destroy path flushes everything stored plus this event in one post, however many are
        // stored.
        if(isonDestroy){
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(mAct.getApplicationContext());
            String aldaTiaStackdData = mPref.getString(StackKey, "");
            SharedPreferences.Editor aldaTiaEditor = mPref.edit();
            JSONArray _jsonarray = (aldaTiaStackdData.compareTo("") == 0)?(new JSONArray()):(new JSONArray(aldaTiaStackdData));
            JSONObject web_param  = new JSONObject();
            long UtcTimeStamp = System.currentTimeMillis();
            web_param.put("EventCommand", "EventStackEvent");
            web_param.put("UtcTimeStamp", UtcTimeStamp);
            // JSONArray.put returns the same array after appending, so StackData holds the stored
            // events followed by this one.
            web_param.put("StackData", _jsonarray.put(jsonobj_params).toString());
            new AsyncTaskEvent(mAct).fireInTheHole(web_param.toString());
            // The buffer is emptied as soon as the batch is handed to AsyncTaskEvent. commit
            // writes the change synchronously.
            aldaTiaEditor.putString(StackKey, "");
            aldaTiaEditor.commit();
            return;
        }else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(mAct.getApplicationContext());
            String aldaTiaStackdData = mPref.getString(StackKey, "");
            SharedPreferences.Editor aldaTiaEditor = mPref.edit();
            JSONArray _jsonarray = (aldaTiaStackdData.compareTo("") == 0) ? (new JSONArray()) : (new JSONArray(aldaTiaStackdData));
            // Flushes on the tenth event. With 9 stored, the new event is appended and all 10 go
            // out in one post. With fewer stored, it is only saved: for example, 3 stored becomes
            // 4 and nothing is sent, unless the event is a toollist open or close.
            if(_jsonarray.length() == 9) {
                JSONObject web_param = new JSONObject();
                long UtcTimeStamp = System.currentTimeMillis();
                web_param.put("EventCommand", "EventStackEvent");
                web_param.put("UtcTimeStamp", UtcTimeStamp);
                web_param.put("StackData", _jsonarray.put(jsonobj_params).toString());
                new AsyncTaskEvent(mAct).fireInTheHole(web_param.toString());
                aldaTiaEditor.putString(StackKey, "");
                aldaTiaEditor.commit();
            }else{
                // put changes _jsonarray itself, so the toollist flush below sends this event
                // along with the older ones.
                aldaTiaEditor.putString(StackKey, _jsonarray.put(jsonobj_params).toString());
                aldaTiaEditor.commit();
                // A toollist open or close event forces an immediate flush whatever the count.
                // getString throws if the payload has no EventCommand, but the event has already
                // been saved by this point.
                if(jsonobj_params.getString("EventCommand").compareTo(NPEventToollist.EVENT_NAME_TOOLLIST_OPEN) == 0 ||
                        jsonobj_params.getString("EventCommand").compareTo(NPEventToollist.EVENT_NAME_TOOLLIST_CLOSE) == 0 ){
                    JSONObject web_param  = new JSONObject();
                    long UtcTimeStamp = System.currentTimeMillis();
                    web_param.put("EventCommand", "EventStackEvent");
                    web_param.put("UtcTimeStamp", UtcTimeStamp);
                    web_param.put("StackData", _jsonarray.toString());
                    new AsyncTaskEvent(mAct).fireInTheHole(web_param.toString());
                    aldaTiaEditor.putString(StackKey, "");
                    aldaTiaEditor.commit();
                }
            }
        }
    }

    /**
     * The logEvent overloads fill in the defaults: value 0.0, no event data, isGA4 false, and no
     * change to the stored OpenId listener.
     */
    public void logEvent(String EventName){
        logEvent(EventName, 0.0, null, false);
    }


    public void logEvent(String EventName, boolean isGA4){
        logEvent(EventName, 0.0, null, isGA4);
    }

    public void logEvent(String EventName, Bundle eventData){
        logEvent(EventName, 0.0, eventData, false);
    }

    public void logEvent(String EventName, Bundle eventData, boolean isGA4){
        logEvent(EventName, 0.0, eventData, isGA4);
    }

    /**
     * Stores the listener on this instance before logging. It replaces any listener set by an
     * earlier call.
     */
    public void logEvent(String EventName, Bundle eventData, OnOpenIdListener openIdListener){

        monOpenIdListener = openIdListener;
        logEvent(EventName, 0.0, eventData, false);

    }

    public void logEvent(String EventName, Bundle eventData, OnOpenIdListener openIdListener, boolean isGA4){
        monOpenIdListener = openIdListener;
        logEvent(EventName, 0.0, eventData, isGA4);
    }

    public void logEvent(String EventName, double value, Bundle eventData){
        logEvent(EventName, value, eventData, false);
    }

    /**
     * Main entry point. It builds the server payload, sends it, and forwards the same name, value
     * and original Bundle to the enabled SDKs. Any exception ends the call and only prints a stack
     * trace.
     */
    public void logEvent(String EventName, double value, Bundle eventData, boolean isGA4){
        try {
            // An empty Bundle stands in only for the builder. The forwarders below still receive
            // null, so for names whose mappings read fields, a null Bundle throws, and the catch
            // skips every forwarder after the failing one.
            if(eventData == null){
                Bundle bundle = new Bundle();
                jsonobj_params = mBuilder.getEventParameters(mAct, EventName, value, bundle);
            }else{
                jsonobj_params = mBuilder.getEventParameters(mAct, EventName, value, eventData);
            }

            // isEventInit is static, so this holds once per process for every AldaTiaEvent
            // instance.
            if(EventName.compareTo("EventInit") == 0)
                isEventInit = true;

            // The first event in the process that is not EventInit has its server payload replaced
            // by an EventInit payload. AppsFlyer, Facebook and Firebase below still receive the
            // original name and data.
            if(!isEventInit){
                Bundle bundle = new Bundle();
                jsonobj_params = mBuilder.getEventParameters(mAct, "EventInit", 0, bundle);
                isEventInit = true;
            }


            // When isGA4 is true, the event goes to Firebase only. When false, it goes to the
            // server, then to AppsFlyer and Facebook if enabled, and then to Firebase too when
            // isFirebase is set.
            if(!isGA4){
                send(EventName, jsonobj_params);
                Log.e("aldatia", "eventName "+ EventName);
                Log.e("aldatia", "not GA4 ");

                if(isAppsflyer)
                    sendToAppsFlyer(EventName, value, eventData);
                if(isFacebook)
                    sendToFbEvent(EventName, value, eventData);
            }

            if(isFirebase) {
                Log.e("aldatia", "is GA4 ");
                sendToFirebaseEvent(EventName, value, eventData);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void SaveUserID(String UID) {
        if(UID.length() >= 0)
            Saveaccountandpassword.saveUserUid(UID, mAct);
    }

    /**
     * Static, so the token is saved through whichever Activity was passed to the latest
     * constructor.
     */
    public static void SaveUserAdjustToken(String AdjustToken) {
        if(AdjustToken.length() >= 0)
            Saveaccountandpassword.saveUserAdjustToken(AdjustToken, mAct);
    }

    public static void SaveUserAdjustTrackerToken(String AdjustTrackerToken) {
        if(AdjustTrackerToken.length() >= 0)
            Saveaccountandpassword.saveUserAdjustTrackerToken(AdjustTrackerToken, mAct);
    }

    /**
     * Adds the attribution and device fields to the payload, then delivers it to the QA tool and
     * the event server. Only EventGameLogin can also trigger an Adjust tracker-info report.
     */
    public void send(String eventName, JSONObject jsonobj_params){
        Log.d("AldaTiaSDK" ,"versionCode: " + NPParametersBuilder.versionCode);
        try {
            // The attribution path runs only for EventGameLogin with a non-empty stored Adjust app
            // token. That token is added to the payload, and this UID's tracker info may be
            // reported once.
            if(eventName.equals("EventGameLogin") && !EventLocalData.getAdjapptoken(mAct.getApplication(), true).equals("")) {
                jsonobj_params.put("AdjustToken", EventLocalData.getAdjapptoken(mAct.getApplication(), true));
                String UID = jsonobj_params.getString("UID");
                Log.i(TAG, "UID = " + UID);
                // replaceAll reads "_1000" as a regular expression, which here matches that
                // literal text wherever it appears. For example, "12345_1000" becomes "12345", and
                // "a_1000_1000" becomes "a".
                String newUID = UID.replaceAll("_1000", "");
                Log.i(TAG, "uid = " + newUID);
                final String uid = newUID;

                sendHttpClient npsendHttpClient = new sendHttpClient(mAct);
                npsendHttpClient.setAdjustInfoListener(new sendHttpClient.OnAdjustInfoListener() {
                    @Override
                    public void onProcessAdjustInfo (int nErrCode, String StrMessage, String requestId) {
                        switch (nErrCode)  {
                            // On success, the UID is appended to the persisted list unless it is
                            // already there, and that list is what stops later reports for the
                            // same UID. If no list exists yet, one holding only this UID is
                            // started and the handler returns early, leaving the pending flag as
                            // it was.
                            case 1:
                                AldaTiaAdjustHelp.isAttributionChanged = false;
                                String[] UIDstr = EventLocalData.getAttributionUidArray(mAct.getApplication(), "uid");
                                if(UIDstr != null) {
                                    int length = UIDstr.length;
                                    // Copies into a new array one slot longer, because Java arrays
                                    // cannot grow. The last slot gets the new uid.
                                    String[] newUIDstr = new String[length + 1];
                                    for(int i = 0; i < length; i++)
                                        newUIDstr[i] = UIDstr[i];
                                    newUIDstr[length] = uid;
                                    Log.d(TAG, "newUIDstr 1 = " + Arrays.toString(newUIDstr));
                                    if(UIDcontains(UIDstr, uid) == false) {
                                        EventLocalData.saveAttributionUidArray(mAct, "uid", newUIDstr);
                                        isadjustTrackerInfo = true;
                                    }
                                    else
                                        Log.d(TAG, "UID already send AttributionInfo");

                                }
                                else {
                                    String[] newUIDstr = { uid };
                                    Log.d(TAG, "newUIDstr 2 = " + Arrays.toString(newUIDstr));
                                    EventLocalData.saveAttributionUidArray(mAct, "uid", newUIDstr);
                                    return;
                                }
                                Log.i(TAG, "Adjust AttributionInfo success");
                                break;
                            // Each listed failure code re-enables the request so the next login
                            // can retry. It also reports the message and requestId to the debug
                            // log server.
                            case -1:
                                AldaTiaAdjustHelp.isAttributionChanged = false;
                                isadjustTrackerInfo = true;
                                Log.i(TAG, StrMessage);
                                NPEventDebugLog.sendDebugLogToServer(mAct, mAct.getPackageName(), "Adjust", "adjAPI", requestId, "failed", StrMessage);
                                break;
                            case -21:
                                AldaTiaAdjustHelp.isAttributionChanged = false;
                                isadjustTrackerInfo = true;
                                Log.i(TAG, StrMessage);
                                NPEventDebugLog.sendDebugLogToServer(mAct, mAct.getPackageName(), "Adjust", "adjAPI", requestId, "failed", StrMessage);
                                break;
                            case -99:
                                AldaTiaAdjustHelp.isAttributionChanged = false;
                                isadjustTrackerInfo = true;
                                Log.i(TAG, StrMessage);
                                NPEventDebugLog.sendDebugLogToServer(mAct, mAct.getPackageName(), "Adjust", "adjAPI", requestId, "failed", StrMessage);
                                break;
                            case -100:
                                AldaTiaAdjustHelp.isAttributionChanged = false;
                                isadjustTrackerInfo = true;
                                Log.i(TAG, StrMessage);
                                NPEventDebugLog.sendDebugLogToServer(mAct, mAct.getPackageName(), "Adjust", "adjAPI", requestId, "failed", StrMessage);
                                break;
                            // Unknown codes re-enable the request too but only write the message
                            // to logcat. No debug report is sent.
                            default:
                                Log.i(TAG, StrMessage);
                                AldaTiaAdjustHelp.isAttributionChanged = false;
                                isadjustTrackerInfo = true;
                                break;
                        }
                    }
                });
                // With a saved UID list, a request goes out only for a UID not yet in the list and
                // only while no request is pending. The flag is cleared right after to hold off
                // another request until the listener answers.
                if(EventLocalData.getAttributionUidArray(mAct.getApplication(), "uid") != null) {
                    final String[] UIDstr = EventLocalData.getAttributionUidArray(mAct.getApplication(), "uid");
                    Log.d("UID String[]", "UID String[] = " + Arrays.toString(UIDstr));
                    if(!UIDstr.equals("")) {
                        if(UIDcontains(UIDstr, uid) == false && isadjustTrackerInfo) {

                            npsendHttpClient.ADJustTrackerInfo(mAct.getApplication(), uid);
                            isadjustTrackerInfo = false;
                        }
                        else
                            Log.d(TAG, "UID already send AttributionInfo");
                    }
                }
                else if (EventLocalData.getAttributionInfo(mAct.getApplication(), true) == null || EventLocalData.getAttributionInfo(mAct.getApplication(), true).equals("") || !isadjustTrackerInfo) {
                    Log.e(TAG, "AttributionInfo not exist");
                }
                else {
                    // No UID list yet, stored attribution info exists and no request is pending,
                    // so the info is reported. On success the listener creates the list with this
                    // UID.
                    npsendHttpClient.ADJustTrackerInfo(mAct.getApplication(), uid);
                }
            }

            // AppsFlyer identifiers are attached only when no Adjust app token is stored, which is
            // the state initAppsFlyerSDK leaves behind.
            if(EventLocalData.getAdjapptoken(mAct.getApplication(), true).equals("")) {
				jsonobj_params.put("AFAppID", mAct.getPackageName());
				jsonobj_params.put("AppsFlyerID", AppsFlyerLib.getInstance().getAppsFlyerUID(mAct));
			}

            jsonobj_params.put("Email",getEmail(mAct));
            jsonobj_params.put("AID",AID);		// append
            // ADJID is added only when a non-empty Adjust id is stored. Otherwise the payload
            // simply lacks the key.
            if(!EventLocalData.getAdjustid(mAct.getApplication(), true).equals("")) {
                jsonobj_params.put("ADJID", EventLocalData.getAdjustid(mAct.getApplication(), true));
            }
            else
                Log.e(TAG, "ADJID no exist");
            Log.d("AldaTiaSDK", "AID: " + AID);
            Log.d("AldaTiaSDK", "ADJID: " + ADJid);
            Log.d("AldaTiaSDK", "Event Parameters: " + jsonobj_params);
            // The QA tool goes first: if it throws, the catch below posts the event once.
            sendToQAApp(eventName, jsonobj_params.toString());
            new AsyncTaskEvent(mAct).fireInTheHole(jsonobj_params.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // On any exception above, the payload is still posted with whatever fields had been
            // added before the failure.
            new AsyncTaskEvent(mAct).fireInTheHole(jsonobj_params.toString());
        }
    }

    /**
     * Delivers the event to an installed QA tool through its AIDL interface. When the tool is
     * absent, nothing is sent and no error is raised.
     */
    private void sendToQAApp(String eventName, String jsonobj_params) {
        // Once connected, each event is a direct binder call. A RemoteException is printed and
        // that event is not retried.
        if(isServiceConnected) {
            try {
                mService.logEvent(mAct.getPackageName(), eventName, jsonobj_params);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else {
            // Binds to the QA tool's ClientService through an explicit component. The pending
            // event is delivered in onServiceConnected, so every call made before the first
            // connection completes creates and binds its own connection.
            if (isHavingQAApp(mAct.getApplicationContext(), "com.aldatia.qatool")) {
                Intent i = new Intent();
                i.setAction("com.aldatia.qatool.client.clientservice");
                ComponentName cn = new ComponentName("com.aldatia.qatool", "com.aldatia.qatool" + ".client.ClientService");
                i.setComponent(cn);


                qaServiceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName className, IBinder service) {

                        // asInterface turns the raw binder into the generated AIDL proxy used for
                        // the logEvent calls.
                        mService = IEventAidlInterface.Stub.asInterface(service);

                        Log.d("MyServiceRunning : ", mService.getClass().getName());
                        Log.d(TAG, "qaServiceConnection");

                        try {
                            mService.logEvent(mAct.getPackageName(), eventName, jsonobj_params);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        // Set only after the first delivery, so later events on this instance skip
                        // binding and call mService directly.
                        isServiceConnected = true;
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {
                        mService = null;
                        Log.d(TAG, "billingServiceDisconnection");
                    }
                };

                mAct.bindService(i, qaServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    private static boolean isHavingQAApp(Context context, String packageName) {


        final PackageManager packageManager = context.getPackageManager();

        // Flag 0 asks only for basic package info, which is enough to compare package names. The
        // loop returns at the first exact match.
        List<PackageInfo> infos = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (infos != null) {
            for(int i = 0; i < infos.size(); i++){
                String name = infos.get(i).packageName;
                pName.add(name);
                if(name.equals(packageName))
                    return true;
            }
        }
        return false;
    }

    public static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";
    public static final Uri ATTRIBUTION_ID_CONTENT_URI =
            Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
    /**
     * Reads Facebook's attribution id from its content provider. It returns null when the query
     * gives no cursor or no rows, and it needs a constructed instance because it uses the static
     * Activity.
     */
    public static String getAttributionId() throws Exception
    {
        String[] projection = {ATTRIBUTION_ID_COLUMN_NAME};
        Cursor c = mAct.getContentResolver().query(ATTRIBUTION_ID_CONTENT_URI, projection, null, null, null);
        if (c == null || !c.moveToFirst()) {
            return null;
        }
        String attributionId = c.getString(c.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
        c.close();
        return attributionId;
    }
    /**
     * Returns an empty string on every call, so the Email field that send writes is always "".
     */
    private static String getEmail(Context context) {
        return "";
    }



    public static void initAdjustSDK(Application application, String aldaTiaAppID, String aldaTiaAppKey, String appToken1, String trackerToken1){


    }


    /**
     * Loads the advertising ID into AID without blocking the caller. It returns at once, so AID
     * keeps its old value until onPostExecute runs.
     */
    private static void getAID(Context context){
        // With no Play Store package, AID is reset to "" and no background task starts.
        if(!CheckGooglePlayAppInstalled(context)){
            AID = "";
            return;
        }

        // AdvertisingIdClient does blocking I/O and must not run on the main thread, so the lookup
        // goes through doInBackground.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String adId = null;
                String returnID = null;
                try{
                    AdvertisingIdClient.Info idInfo = null;
                    try {
                        idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // If the lookup threw, idInfo is still null. getId then raises a
                    // NullPointerException, which is caught, and the task returns null.
                    try{
                        adId = idInfo.getId();
                        returnID = adId;
                    }catch(NullPointerException e){
                        e.printStackTrace();
                    }
                }catch(Exception e){
                    Log.i(TAG, e.toString());
                }
                return returnID;
            }

            @Override
            protected void onPostExecute(String adId) {
                if(adId != null)
                    AID = adId;
                else
                    AID  = "";
            }
        }.execute();

    }


    /**
     * Logs creation, start and resume, and hands resume and pause to Adjust so the SDK can track
     * sessions. Stop, save-state and destroy are ignored.
     */
    private static class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.i(TAG, "adjonCreate");
        }
        @Override
        public void onActivityStarted(Activity activity) {
            Log.i(TAG, "adjonStart");
        }
        @Override
        public void onActivityResumed(Activity activity) {
            Log.i(TAG, "adjonResume");
            Adjust.onResume();
        }
        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }
        @Override
        public void onActivityStopped(Activity activity) {
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    private static void OnAdJidDone(String StrAID) {
    }

    /**
     * Linear search using equals. The array must not be null, which is why the callers in send
     * check for null before calling it.
     */
    public static boolean UIDcontains(String[] arr, String targetValue) {
        return Arrays.asList(arr).contains(targetValue);
    }

    /**
     * Each sendfbevent overload creates a new AppEventsLogger per event and only logs exceptions,
     * so a Facebook failure does not stop the Firebase forwarding that follows.
     */
    private void sendfbevent(Context ct, String eventName) {
        try {
            Log.i("sendfbevent" ,"eventName1 " + eventName);
            AppEventsLogger logger = AppEventsLogger.newLogger(ct);
            logger.logEvent(eventName);
        } catch (Exception e) {
            Log.e("tag", e.toString());
        }
    }

    private void sendfbevent(Context ct, String eventName, Bundle params) {
        try {
            Log.i("sendfbevent" ,"eventName2 " + eventName);
            AppEventsLogger logger = AppEventsLogger.newLogger(ct);
            logger.logEvent(eventName, params);
        } catch (Exception e) {
            Log.e("tag", e.toString());
        }
    }

    private void sendfbevent(Context ct, String eventName, double valueToSum) {
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(ct);
            logger.logEvent(eventName, valueToSum);
        } catch (Exception e) {
            Log.e("tag", e.toString());
        }
    }

    private void sendfbevent(Context ct, String eventName, double valueToSum, Bundle params) {
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(ct);
            logger.logEvent(eventName, valueToSum, params);
        } catch (Exception e) {
            Log.e("tag", e.toString());
        }
    }

    /**
     * Checks by reflection that the Facebook app-events classes are on the classpath. It returns
     * false, with a log line, when they are not.
     */
    private boolean CheckfbClassExist() {
        boolean isClassExist = true;

        // 判斷類別是否存在
        try {
            Class.forName("com.facebook.appevents.AppEventsConstants");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "facebook class not exist! not sending event to facebook");
            isClassExist = false;
        }

        return isClassExist;
    }

    /**
     * Maps game event names onto Facebook standard events. Names with no mapping send nothing.
     * EventMission starts a new if-chain, so the EventGetStoreCoin check is reached for any name
     * except EventMission.
     */
    private void sendToFbEvent(String EventName, double value, Bundle eventData) {

        if(CheckfbClassExist() == false) return;

        if (EventName.compareTo(AppEventsConstants.EVENT_NAME_ACTIVATED_APP) == 0) {
            sendfbevent(mAct, AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
        }

        else if (EventName.compareTo("EventGetLevel") == 0) {
            String type = eventData.getString("Type");
            // Only Type "0" becomes an achieved-level event, with Amount passed as the level
            // string. Other types send nothing.
            if (type.compareTo("0") == 0) {
                String amount = eventData.getString("Amount");
                Bundle params = new Bundle();
                params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, amount);
                sendfbevent(mAct, AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
            }
        }

        else if (EventName.compareTo("EventRegistration") == 0) {
            String method = eventData.getString("Registrationway");
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, method);
            sendfbevent(mAct, AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
        }

        if (EventName.compareTo("EventMission") == 0) {
            String type = eventData.getString("Type");
            String status = eventData.getString("Status");

            // Only Type "0" with Status "1" counts as a completed tutorial, sent with the MID as
            // content id and success set to 1.
            if (type.compareTo("0") == 0 && status.compareTo("1") == 0) {
                Bundle params = new Bundle();
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, eventData.getString("MID"));
                params.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, 1);
                sendfbevent(mAct, AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, params);
            }
        }

        else if (EventName.compareTo("EventGetStoreCoin") == 0) {
            AppEventsLogger logger = AppEventsLogger.newLogger(mAct);

            // Example: value 4.99 with Currency "USD" logs a purchase of BigDecimal 4.99 USD. A
            // code that Currency.getInstance rejects throws, and logEvent's catch handles it.
            if (eventData.getString("Currency") != null && value != 0.0) {
                Log.i("tag" ,"CURRENCY is not Empty");
                String CURRENCY = eventData.getString("Currency");

                logger.logPurchase(
                        BigDecimal.valueOf(value),
                        Currency.getInstance(CURRENCY));
            } else {
                Log.i("tag" ,"CURRENCY is null");
            }
        }
    }

    /**
     * Sends a positive-value EventGetStoreCoin as an AppsFlyer purchase. Every other name, and any
     * value of zero or less, sends nothing.
     */
    private void sendToAppsFlyer(String eventName, double value, Bundle eventData) {
        if(value <= 0) return;
        if (eventName.equals("EventGetStoreCoin")
                && !eventName.equals("EventGetGameCoin")){
            Context context = NPParametersBuilder.getAppContext();
            if (eventData.getString("Currency") != null && value != 0.0) {
                String currency = eventData.getString("Currency");
                // Example: value 4.99 with Currency "TWD" gives revenue 4.99, content type and
                // currency "TWD", and content id "4.99", the amount rendered as text.
                String AMOUNT = Double.toString(value);
                AppsFlyerLib.getInstance().setCurrencyCode(currency);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put(AFInAppEventParameterName.REVENUE, value);
                eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, currency);
                eventValue.put(AFInAppEventParameterName.CONTENT_ID, AMOUNT);
                eventValue.put(AFInAppEventParameterName.CURRENCY, currency);
                AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.PURCHASE, eventValue);

            }
        }

    }


    /**
     * Maps game events to Firebase events through a series of independent checks, so at most the
     * one matching block runs for a given name. getInstance returns the shared FirebaseAnalytics
     * object, and the field is just reassigned on every call.
     */
    private void sendToFirebaseEvent(String EventName, double value, Bundle eventData){
        Log.d(TAG, "INTO sendToFirebaseEvent");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mAct);

        if (EventName.compareTo("EventRoleCreate") == 0) {
            String Type = eventData.getString("Type");

            // Only role-creation events with Type "2" are logged. Other types send nothing.
            if (Type.compareTo("2") == 0) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.METHOD, "Role");
                mFirebaseAnalytics.logEvent("EventRoleCreate", params);
            }
        }

        if (EventName.compareTo("EventGameLogin") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.METHOD, "Google");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);
        }

        if (EventName.compareTo("EventRegistration") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.METHOD, "Google");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
        }

        // [ 任務狀態 (0:開始任務,1:完成任務) ]
        if (EventName.compareTo("EventMission") == 0) {
            String Type = eventData.getString("Type");
            Bundle params;
            // Only Type "0" missions are logged: Status "0" becomes tutorial begin and Status "1"
            // becomes tutorial complete. Both carry the same status and mission id, and any other
            // status logs nothing.
            if (Type.compareTo("0") == 0) {
                params = new Bundle();
                params.putString("MissionStatus" , eventData.getString("Status"));
                params.putString("MissionID" , eventData.getString("MID"));
                if (eventData.getString("Status").compareTo("0") == 0) {
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN , params);
                }
                if (eventData.getString("Status").compareTo("1") == 0) {
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE , params);
                }

            }
        }

        if (EventName.compareTo("EventGetLevel") == 0) {
            String Type = eventData.getString("Type");
            Bundle params;
            // Uses the caller-set GA4roleID as the character. If it was never set, the value is
            // "".
            if (Type.compareTo("0") == 0) {
                params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CHARACTER, GA4roleID);
                params.putString(FirebaseAnalytics.Param.LEVEL, eventData.getString("Amount"));
                params.putString(FirebaseAnalytics.Param.LEVEL_NAME, "角色等級");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, params);
            }
        }

        if (EventName.compareTo("EventGetStoreCoin") == 0) {
            Bundle params = new Bundle();
            String Type = eventData.getString("Type");
            String Amount = eventData.getString("Amount");
            // The purchase value is sent as text, for example 4.99 becomes "4.99". The coin Amount
            // goes in as VALUE as given.
            String PRICE = Double.toString(value);
            params.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME , Type);
            params.putString(FirebaseAnalytics.Param.VALUE , Amount);
            params.putString(FirebaseAnalytics.Param.PRICE , PRICE);
            params.putString(FirebaseAnalytics.Param.METHOD , "Google");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY, params);
        }

        if (EventName.compareTo("EventPurchaseOK") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.METHOD, "PurchaseOK");
            mFirebaseAnalytics.logEvent("EventPurchaseOK", params);
        }

        if (EventName.compareTo("EventItemPurchase") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, eventData.getString("ItemID"));
            params.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, eventData.getString("Type"));
            params.putString(FirebaseAnalytics.Param.VALUE, eventData.getString("Amount"));
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, params);
        }

        if (EventName.compareTo("EventGameQuit") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.METHOD, "Quit");
            mFirebaseAnalytics.logEvent("EventGameQuit", params);
        }

        if (EventName.compareTo("EventGameResume") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.METHOD, "Resume");
            mFirebaseAnalytics.logEvent("EventGameResume", params);
        }

        // [ 累積簽到數量 ]

        if (EventName.compareTo("EventDailyCheck") == 0) {
            Bundle params = new Bundle();
            params.putString("DailyCheckAmount", eventData.getString("Amount"));
            mFirebaseAnalytics.logEvent("EventDailyCheck", params);
        }

        if (EventName.compareTo("EventFirstPay") == 0) {
            // Requires both a currency and a non-zero value. Otherwise only a log line is written.
            if (eventData.getString("Currency") != null && value != 0.0) {
                Bundle params = new Bundle();
                params.putString("Currency", eventData.getString("Currency"));
                params.putDouble("valueToSum", value);
                mFirebaseAnalytics.logEvent("EventFirstPay", params);
            } else {
                Log.i("tag" ,"CURRENCY is null");
            }
        }

        // Purchase start is reported as the standard add-to-wishlist event, and PurchaseStart is
        // recorded as the method.
        if (EventName.compareTo("EventPurchaseStart") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.METHOD, "PurchaseStart");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, params);
        }

        if (EventName.compareTo("EventPurchaseCancel") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.METHOD, "PurchaseCancel");
            mFirebaseAnalytics.logEvent("EventPurchaseCancel", params);
        }

        if (EventName.compareTo("EventChatOpenGuild") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.METHOD, "ChatOpenGuild");
            mFirebaseAnalytics.logEvent("EventChatOpenGuild", params);
        }

        //[ 戰力 ]
        if (EventName.compareTo("EventCombatPower") == 0) {
            Bundle params = new Bundle();
            String Amount = eventData.getString("Amount");
            params.putString(FirebaseAnalytics.Param.SCORE, Amount);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.POST_SCORE, params);
        }

        if (EventName.compareTo("EventPathStart") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.METHOD, "PathStart");
            mFirebaseAnalytics.logEvent("EventPathStart", params);
        }

        if (EventName.compareTo("EventPathEnd") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.METHOD, "PathEnd");
            mFirebaseAnalytics.logEvent("EventPathEnd", params);
        }

        if (EventName.compareTo("EventStageQuickPass") == 0) {
            Bundle params = new Bundle();
            params.putString("StageID", eventData.getString("StageID"));
            params.putString("PassNum", eventData.getString("PassNum"));
            mFirebaseAnalytics.logEvent("EventStageQuickPass", params);
        }

        if (EventName.compareTo("EventReceiveGifts") == 0) {
            // Sets the user property on every matching event before logging it.
            mFirebaseAnalytics.setUserProperty("預約登入", "領取預約登入獎勵");
            Bundle params = new Bundle();
            params.putString("gift_name", eventData.getString("GiftName;"));
            params.putString("gift_id", eventData.getString("GiftID;"));
            params.putString("qift_quantity", eventData.getString("GiftQuantity;"));
            mFirebaseAnalytics.logEvent("receive_gifts", params);
        }

        if (EventName.compareTo("EventLevelEnd") == 0) {
            Bundle params = new Bundle();
            // These level blocks read Bundle keys exactly as written, trailing semicolon included,
            // so callers must use those same keys or the parameters arrive as null.
            params.putString(FirebaseAnalytics.Param.LEVEL_NAME, eventData.getString("LevelName;"));
            params.putString(FirebaseAnalytics.Param.SUCCESS, eventData.getString("Levelsuccess;"));
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_END, params);
        }

        if (EventName.compareTo("EventLevelStart") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.LEVEL_NAME, eventData.getString("LevelName;"));
            // Adds the caller-set GA4serverID, "" if unset, as server_name.
            params.putString("server_name", GA4serverID);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_START, params);
        }

        if (EventName.compareTo("EventLevelUp") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CHARACTER,eventData.getString("LevelCharacter"));
            params.putString(FirebaseAnalytics.Param.LEVEL,eventData.getString("Level"));
            params.putString(FirebaseAnalytics.Param.LEVEL_NAME, eventData.getString("LevelName;"));
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, params);
       }

        if (EventName.compareTo("EventUnlockAchievement") == 0) {
            Bundle params = new Bundle();
            params.putString("achievement_id",eventData.getString("AchievementID"));
            params.putString("achievement_name", eventData.getString("AchievementName"));
            params.putString("achievement_type", eventData.getString("AchievementType"));
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
        }

        if (EventName.compareTo("EventJoinGroup") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.GROUP_ID,eventData.getString("GroupID"));
            params.putString("group_name", eventData.getString("GroupName"));
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.JOIN_GROUP, params);
        }

        if (EventName.compareTo("EventInAppClick") == 0) {
            Bundle params = new Bundle();
            params.putString("button_id", eventData.getString("ButtonID"));
            params.putString("button_name",eventData.getString("ButtonName"));
            params.putString("button_class", eventData.getString("ButtonClass"));
            mFirebaseAnalytics.logEvent("in_app_click", params);
        }

        if (EventName.compareTo("EventJoinFriends") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CHARACTER, eventData.getString("LevelCharacter"));
            mFirebaseAnalytics.logEvent("join_friends", params);
        }

        if (EventName.compareTo("EventFansLike") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CHARACTER, eventData.getString("LevelCharacter"));
            mFirebaseAnalytics.logEvent("fans_like", params);
        }

        if (EventName.compareTo("EventFansGift") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CHARACTER, eventData.getString("LevelCharacter"));
            params.putString(FirebaseAnalytics.Param.ITEM_NAME,eventData.getString("ItemName"));
            mFirebaseAnalytics.logEvent("fans_gift", params);
        }

        if (EventName.compareTo("EventCreateGroup") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.GROUP_ID,eventData.getString("GroupID"));
            params.putString("group_name",eventData.getString("GroupName"));
            mFirebaseAnalytics.logEvent("create_group", params);
        }

        // EventActivityStart: [ 活動開始 ][ 活動名稱 ]
        // [活動 ID][活動類別]

        if (EventName.compareTo("EventActivityStart")  == 0) {
            Bundle params = new Bundle();
            String ActivityName = eventData.getString("ActivityName");
            String ActivityID = eventData.getString("ActivityID");
            String ActivityClass = eventData.getString("ActivityClass");
            params.putString("activity_name",ActivityName);
            params.putString("activity_id",ActivityID);
            params.putString("activity_class",ActivityClass);
            mFirebaseAnalytics.logEvent("activity_start", params);

        }

        // EventActivityComplete: [ 活動完成 ][ 活動名稱 ]
        // [活動 ID][活動類別]

        if (EventName.compareTo("EventActivityComplete")  == 0) {
            Bundle params = new Bundle();
            String ActivityName = eventData.getString("ActivityName");
            String ActivityID = eventData.getString("ActivityID");
            String ActivityClass = eventData.getString("ActivityClass");
            params.putString("activity_name",ActivityName);
            params.putString("activity_id",ActivityID);
            params.putString("activity_class",ActivityClass);
            mFirebaseAnalytics.logEvent("activity_complete", params);
        }

        if (EventName.compareTo("EventSelectContent") == 0) {
            Bundle params = new Bundle();
            params.putString("content_type", eventData.getString("ContentType"));
            params.putString("achievement_name", eventData.getString("AchievementName"));
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        }

        if (EventName.compareTo("EventSkillUp") == 0) {
            Bundle params = new Bundle();
            String SkillID = eventData.getString("SkillID");
            String SkillLevel = eventData.getString("SkillLevel");
            // Skill upgrades reuse the standard level-up event, with the skill id as the
            // character. They differ from role level-ups only in the fixed LEVEL_NAME.
            params.putString(FirebaseAnalytics.Param.CHARACTER,SkillID );
            params.putString(FirebaseAnalytics.Param.LEVEL, SkillLevel);
            params.putString(FirebaseAnalytics.Param.LEVEL_NAME, "技能等級");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, params);
        }

    }
}
