/*
 * Wraps the rating server's form POSTs. Each public call builds its own parameter map; httpPOST
 * adds the app identity and signature, and a new thread sends the request through NPHttpPost with
 * a 15-second timeout. The outcome reaches the listener through runOnUiThread. The proposal and
 * log calls share gameParams and differ only in the function name and one extra field.
 */
package com.aldatia.niceplayfivestarrate;

import android.app.Activity;
import android.util.Log;

import com.aldatia.auth.util.NPHttpPost;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.authclient_three.AuthHttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The rating server's three calls: the rating content, the player's proposal and the log of the
 * player's steps. Each is a form POST signed with the SDK's AppID and AppKey, made on its own thread;
 * the answer reaches the listener on the UI thread: code 1 with the content, 2000 with the answer
 * to a proposal or log, -1 on an HTTP error status and -2 when the server could not be reached.
 */
public class NPFiveStarHttpClient {
    private static final String TAG = "NPFiveStarRate";
    /**
     * Base URL; the function name is appended directly, so it must end with a slash.
     */
    public static String FiveStarRatingUrl = "https://api-sdk.vendor.example/api/FiveStarRating/";
    public static String FiveStarRatingUrl_TEST = "http://api-sdktest.vendor.example/api/FiveStarRating/";
    private static final String OSTYPE = "1";

    private Activity mAct;
    private String apiUrl;
    private OnFiveStarRatingHttpListener onFiveStarRatingHttpListener;

    public interface OnFiveStarRatingHttpListener {
        void onEvent(int code, String message, String jsonData, int statusCode);
    }

    /**
     * isTest picks the base URL once, and it cannot change later.
     */
    public NPFiveStarHttpClient(Activity activity, boolean isTest) {
        mAct = activity;
        apiUrl = isTest ? FiveStarRatingUrl_TEST : FiveStarRatingUrl;
    }

    /**
     * The listener is read on the UI thread when a reply arrives, so one set after a call starts
     * still gets that reply; with none set the reply is dropped.
     */
    public void setFiveStarRatingHttpListener(OnFiveStarRatingHttpListener listener) {
        onFiveStarRatingHttpListener = listener;
    }

    public void queryFiveStarRatingContent() {
        // Sends no fields of its own, only those httpPOST adds.
        httpPOST(1, "FiveStarRating_Get", new HashMap<String, String>());
    }

    public void sendFiveStarRatingProposal(String serverId, String roleId, String gameUID, String id, String proposal, String memo) {
        Map<String, String> params = gameParams(serverId, roleId, gameUID, id, memo);
        params.put("Proposal", proposal);
        httpPOST(2000, "FiveStarRatingProposal_Add", params);
    }

    public void sendFiveStarRatingLog(String serverId, String roleId, String gameUID, String id, String actionRecord, String memo) {
        Map<String, String> params = gameParams(serverId, roleId, gameUID, id, memo);
        params.put("ActionRecord", actionRecord);
        httpPOST(2000, "FiveStarRatingLog_Add", params);
    }

    private Map<String, String> gameParams(String serverId, String roleId, String gameUID, String id, String memo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ServerID", serverId);
        params.put("RoleID", roleId);
        params.put("GameUID", gameUID);
        params.put("ID", id);
        params.put("Memo", memo);
        return params;
    }

    /**
     * successCode is what gets reported for HTTP 200: 1 for content, 2000 for proposal and log.
     * The map passed in is changed in place.
     */
    private void httpPOST(final int successCode, final String function, final Map<String, String> params) {
        params.put("AppID", AuthHttpClient.AppID);
        params.put("PackageName", mAct.getPackageName());
        params.put("OSType", OSTYPE);
        // The signature is NPUtil.MD5 of AppID, AppKey, package name and AppKey again,
        // concatenated in that order, so it never depends on the call's other fields.
        params.put("Sign", NPUtil.MD5(AuthHttpClient.AppID + AuthHttpClient.AppKey + mAct.getPackageName() + AuthHttpClient.AppKey));
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String message;
                String body = "";
                // Stays -1 when the request fails before a status is read.
                int statusCode = -1;
                try {
                    // This code reads response[0] as the status code in text and response[1] as
                    // the body.
                    String[] response = new NPHttpPost().send(apiUrl + function, params, 15000);
                    // A status that is not a number throws NumberFormatException, which reports -2
                    // with statusCode still -1.
                    statusCode = Integer.parseInt(response[0]);
                    body = response[1];
                    // Any status other than 200, such as 404 or 500, gives -1, while statusCode
                    // and body still carry what the server sent.
                    code = (statusCode == 200) ? successCode : -1;
                    message = function + " : " + statusCode;
                } catch (Exception e) {
                    Log.d(TAG, function + " Exception : " + e.toString());
                    code = -2;
                    message = e.toString();
                }
                // Final copies so the UI runnable can capture them.
                final int fCode = code;
                final String fMessage = message;
                final String fBody = body;
                final int fStatusCode = statusCode;
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onFiveStarRatingHttpListener != null)
                            onFiveStarRatingHttpListener.onEvent(fCode, fMessage, fBody, fStatusCode);
                    }
                });
            }
        }).start();
    }
}
