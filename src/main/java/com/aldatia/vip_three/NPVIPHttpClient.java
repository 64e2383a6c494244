/*
 * Sends VIP server commands as form posts, each one on a new thread, and hands each result back on
 * the activity's UI thread. The public methods fill a parameter map through commonParams. post
 * builds the URL from the command's enum name and turns the outcome into a code and message.
 * deliver passes that result, the raw reply and the command's int code to the listener. A static
 * counter under the class lock counts running requests across all instances, so isNetWorking stays
 * true until the last one ends.
 */
package com.aldatia.vip_three;

import android.app.Activity;
import android.util.Log;

import com.aldatia.auth.util.NPHttpPost;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.authclient_three.NPPlayGameSDK;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Client of the VIP (phone binding) server. Each call posts a form to VIPApiUrl + the command name
 * on a background thread; the reply's "code" and "msg" and the whole reply go to the listener
 * on the UI thread. Local failures: -1000 (no connection), -1001 (HTTP status not 200), -1002
 * (reply not readable).
 */
public class NPVIPHttpClient {
    private static final String TAG = "NPVIPLog";
    private static final String VIPApiUrl = "https://api.vendor.example/API/PhoneMemberBind/";
    public static final String CheckBinded = VIPApiUrl + "CheckBinded";
    /** True while a request to the VIP server runs. */
    public static volatile boolean isNetWorking = false;
    /** Number of requests to the VIP server now running; guarded by the class lock. */
    private static int sRunningRequests = 0;

    private final Activity mAct;
    /**
     * Read on the UI thread when each result arrives, so the listener set at that moment is the
     * one that receives it, not the one set when the request began.
     */
    private OnVIPHttpListener onVIPHttpListener = null;

    public NPVIPHttpClient(Activity activity) {
        mAct = activity;
    }

    public void setVIPHttpListener(OnVIPHttpListener listener) {
        onVIPHttpListener = listener;
    }

    /**
     * The query methods send only AppID, Language and, when npuid is non-empty, UID.
     */
    public void queryVIPState(String appId, String npuid) {
        vipHttpConnection(mAct, NPVIPCommandType.VIPMemberQualifications, npuid, appId, "", "", "");
    }

    public void queryVIPDialogData(String appId) {
        vipHttpConnection(mAct, NPVIPCommandType.GameToolsGameBindVIP, "", appId, "", "", "");
    }

    public void queryGoldVIPStateAndData(String appId, String npuid) {
        vipHttpConnection(mAct, NPVIPCommandType.GoldVIPQualifications, npuid, appId, "", "", "");
    }

    public void CheckBirthdaySerial(String appId, String npuid) {
        vipHttpConnection(mAct, NPVIPCommandType.CheckBirthdaySerial, npuid, appId, "", "", "");
    }

    /**
     * An empty phoneNumber, verifyCode or bindType leaves that field out of the form; none may be
     * null, since length() is called on each.
     */
    public void vipHttpConnection(Activity activity, NPVIPCommandType commandType, String npuid, String appId,
                                  String phoneNumber, String verifyCode, String bindType) {
        Map<String, String> params = commonParams(appId, npuid);
        if (phoneNumber.length() != 0)
            params.put("PhoneNumber", phoneNumber);
        if (verifyCode.length() != 0)
            params.put("Code", verifyCode);
        if (bindType.length() != 0)
            params.put("BindType", bindType);
        post(commandType, params);
    }

    /**
     * These fields are sent even when empty; only a null birthDay is changed, to an empty string.
     */
    public void phoneAccountInfoQuesAdd(String appId, String npuid, String nickname, int gender, String birthDay,
                                        int ageID, String email) {
        Map<String, String> params = commonParams(appId, npuid);
        params.put("NickName", nickname);
        params.put("Gender", String.valueOf(gender));
        params.put("BirthDay", birthDay == null ? "" : birthDay);
        params.put("AgeID", String.valueOf(ageID));
        params.put("Email", email);
        post(NPVIPCommandType.PhoneAccountInfoQuesAdd, params);
    }

    /**
     * A new map for each request, because the worker thread reads it after this method has
     * returned.
     */
    private Map<String, String> commonParams(String appId, String npuid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("AppID", appId);
        if (npuid.length() != 0)
            params.put("UID", npuid);
        params.put("Language", NPUtil.getCurrentLocale(mAct).toString());
        return params;
    }

    private void post(final NPVIPCommandType commandType, final Map<String, String> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Counted before any network work, so isNetWorking is true from the moment the
                // thread runs; the lock keeps the count and the flag in step with other requests'
                // threads.
                synchronized (NPVIPHttpClient.class) {
                    sRunningRequests++;
                    isNetWorking = true;
                }
                // The enum constant's name is the URL path, so renaming a constant changes the
                // address it posts to.
                String url = VIPApiUrl + commandType.name();
                if (!NPPlayGameSDK.sslStatus && url.contains("https"))
                    url = url.replace("https", "http");
                int code;
                String message;
                String json = "";
                try {
                    String[] response = new NPHttpPost().send(url, params, 10000);
                    // response[0] is the status compared as text with 200, and response[1] is the
                    // body.
                    if (response[0].compareTo("200") != 0) {
                        code = -1001;
                        message = "ServerHttpStatusError : " + response[0];
                    } else {
                        // The raw body is kept even if parsing fails below; on a non-200 status or
                        // an exception json stays empty.
                        json = response[1];
                        try {
                            JSONObject reply = new JSONObject(json);
                            // getInt throws when code is missing or not numeric, which becomes
                            // -1002; msg is optional and defaults to empty.
                            code = reply.getInt("code");
                            message = reply.optString("msg", "");
                        } catch (Exception e) {
                            code = -1002;
                            message = "DataParseError";
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, commandType + " : " + e.toString());
                    code = -1000;
                    message = e.toString();
                }
                // Decremented before delivery, so a listener sees this request as finished; with
                // two requests running, the first to end leaves the count at 1 and the flag true.
                synchronized (NPVIPHttpClient.class) {
                    sRunningRequests--;
                    isNetWorking = sRunningRequests > 0;
                }
                deliver(code, message, json, commandType.getIntValue());
            }
        }).start();
    }

    private void deliver(final int code, final String message, final String json, final int commandType) {
        // The listener is read on the UI thread; if it is null there, the result is dropped.
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onVIPHttpListener != null)
                    onVIPHttpListener.onEvent(code, message, json, commandType);
            }
        });
    }

    public interface OnVIPHttpListener {
        /**
         * commandType is the value from getIntValue, not the enum ordinal.
         */
        void onEvent(int code, String message, String json, int commandType);
    }
}
