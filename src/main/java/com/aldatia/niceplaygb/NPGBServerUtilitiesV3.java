/*
 * Sends billing requests to a server and parses the reply into a JSONObject. getTradeInfoWithGet
 * first has processBundle add a timestamp and MD5 sign to the caller's Bundle. It then either
 * posts the Bundle (receipt verification URL) or sends a GET with every entry as a query
 * parameter, trying twice with a randomized backoff between tries. A trade-info call stores the
 * app and user ids in static fields, which sendDebugLog puts into each log post, so logs sent
 * before any trade-info call carry nulls.
 */
package com.aldatia.niceplaygb;

import android.content.Context;
import android.os.Bundle;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;


import org.json.JSONException;
import org.json.JSONObject;

public final class NPGBServerUtilitiesV3 {
    /**
     * Endpoints are public mutable statics; the branches below compare against their current
     * values with equals, so reassigning one changes which path a call takes.
     */
    public static String TradeInfoUrl = "https://billing.example/IAP/MobileCreate";
    public static String VerifyReceiptUrl = "https://billing.example/IAP/MobileReceipt";
    public static String DebugLogUrl = "http://sdk-api.example/api/Log/SetLog";
    public static final String TestAPI = "http://sdk-test.example/api/open/test";
    private static final Random random = new Random();
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    /**
     * The loop runs for i from 0 to MAX_ATTEMPTS, so 1 means two tries in total.
     */
    private static final int MAX_ATTEMPTS = 1; // 最多做一次額外retry

    /**
     * Written only by trade-info calls and read by sendDebugLog.
     */
    private static String userId = null;
    private static String appId = null;

    public static JSONObject getTradeInfoWithGet(Context context,
                                                 Bundle posData, String FunctionUrl) {

        // Runs before the branch because it mutates posData, adding the ts and sign that both the
        // GET URL and the POST body need.
        String httpGetURL = generateHttpGetURL(context, posData, FunctionUrl);
        if(FunctionUrl.equals(TradeInfoUrl)){
            appId = posData.getString("AppID");
            userId = posData.getString("GameUID");
        }
        boolean isVerifyReceipt = FunctionUrl.equals(VerifyReceiptUrl);
        // The first wait is 2000 to 2999 ms; with MAX_ATTEMPTS at 1 only one sleep happens before
        // the final break, so the doubling matters only if attempts are raised.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        for (int i = 0; i <= MAX_ATTEMPTS; ++i) {
            try {
                if (isVerifyReceipt) {
                    // A null from an empty POST body is returned as is, with no retry.
                    return httpPostStart(FunctionUrl, posData);
                }
                return httpGetStart(httpGetURL);
            } catch (Exception e) {
                NPGBLog.d("Exception : " + e.toString());

                // On the last try the request data goes into the debug log; if serializing it
                // fails, only the tradeid is sent.
                if (i == MAX_ATTEMPTS) {
                    //Send DebugLog
                    String post_body = "";
                    try {
                        JSONObject jPosData = AldaTiaGBillingInBackGroundV3.BundletoJson(posData);
                        post_body = jPosData.toString();
                    } catch (JSONException e2) {
                        post_body = posData.getString("tradeid");

                    }
                    AldaTiaGBillingV3.sendDebugLogToServer("getTradeInfoWithGet", post_body, "Exception", e.toString());
                    // Leaves the loop so the method returns null.
                    break;
                }

                try {
                    Thread.sleep(backoff);

                } catch (InterruptedException e2) {
                    // Restores the interrupt flag and gives up at once instead of retrying.
                    Thread.currentThread().interrupt();
                    return null;
                }
                // increase backoff exponentially
                backoff *= 2;
            }

        }
        return null;
    }

    /**
     * The parameters map as the code uses them: errorMassage goes to status, timeout goes to
     * message, and the timeout field is fixed at "30". A null errorStatus throws at length() and
     * lands in the catch block.
     */
    public static void sendDebugLog(String functionName, String errorStatus, String errorMassage, String timeout) {
        try {
            Bundle posData = new Bundle();
            posData.putString("appid", appId);
            posData.putString("projectname", "Payment");
            posData.putString("features", "Google IAP");
            posData.putString("functionname", functionName);
            posData.putString("uid", userId);
            // An empty errorStatus leaves key1 out of the post.
            if (errorStatus.length() != 0) {
                posData.putString("key1", errorStatus);
            }
            posData.putString("status", errorMassage);
            posData.putString("message", timeout);
            posData.putString("timeout", "30");
            httpPostStart(DebugLogUrl, posData);
        } catch (Exception e) {
            // The fallback posts the exception text instead; if that also fails, only a local log
            // line remains and the method returns normally.
            try {
                Bundle posData = new Bundle();
                posData.putString("appid", appId);
                posData.putString("projectname", "Payment");
                posData.putString("features", "Google IAP");
                posData.putString("functionname", "sendDebugLog");
                posData.putString("uid", userId);
                posData.putString("key1", "");
                posData.putString("status", "Exception");
                posData.putString("message", e.toString());
                httpPostStart(DebugLogUrl, posData);
            } catch (Exception ex) {
                NPGBLog.d("sendDebugLog Exception = " + e.toString());
            }
        }
    }

    private static JSONObject httpGetStart(String httpGetURL) throws Exception {
        NPGBLog.d("Get = " + httpGetURL);
        JSONObject jsonobj = null;
        try {
            String sResult = NPConnectJavaHttp.httpGet(httpGetURL);
            jsonobj = new JSONObject(sResult);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return jsonobj;
    }

    private static JSONObject httpPostStart(String httpPostURL, Bundle posData) throws Exception {
        Map<String, String> jparams = new HashMap<String, String>();
        // Bundle.getString yields null for values that are not strings, so such entries are posted
        // with null values.
        for (String key : posData.keySet()) {
            jparams.put(key, posData.getString(key));
        }


        NPGBLog.d("Post Body " + jparams.toString());

        JSONObject jsonObj = null;
        try {
            // Element 1 of the returned array is taken as the body; an empty body gives null
            // rather than an exception, so the caller does not retry.
            String sResult = NPConnectJavaHttp.httpPost(httpPostURL, jparams)[1];
            if (sResult.compareTo("") == 0 || sResult.length() == 0)
                return null;
            jsonObj = new JSONObject(sResult);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return jsonObj;
    }

    private static String generateHttpGetURL(Context context, Bundle BundlePosData, String FunctionUrl) {

        // Mutates the caller's Bundle, so ts and sign stay in it after the call.
        processBundle(context, BundlePosData, FunctionUrl.equals(VerifyReceiptUrl));

        // Receipt verification posts its data, so only the bare URL is needed.
        if(FunctionUrl.equals(VerifyReceiptUrl)){
            return FunctionUrl;
        }

        String url = FunctionUrl + "?";
        StringBuilder getURL = new StringBuilder(url);
        Iterator it = BundlePosData.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();

            // Keys and values are appended as is, so they must already be URL-safe; parameter
            // order follows the Bundle's key set iteration.
            getURL.append(key + "=" + BundlePosData.getString(key));
            if (it.hasNext()) {
                getURL.append("&");
            }

        }

        // Finalize GET URL
        return getURL.toString();
    }

    private static String MD5(String str) {
        MessageDigest md = null;

        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            // Returns an empty sign when MD5 is unavailable.
            return "";
        }
        char[] char_test = str.toCharArray();
        byte[] bytes = new byte[char_test.length];
        for (int i = 0; i < char_test.length; i++) {
            // Each char is cast to one byte, keeping only its low 8 bits, so the digest equals one
            // over UTF-8 bytes only for ASCII input.
            bytes[i] = (byte) char_test[i];
        }

        byte[] result = md.digest(bytes);

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            // 將 byte 視為 unsigned 再轉成 hex，避免負數產生 ffffff 前綴
            int nResult = (0x000000FF & result[i]);
            // Pads single hex digits, e.g. byte 0x0A becomes "0a", so the result stays 32
            // characters.
            if (nResult < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(nResult));
        }

        return sb.toString();
    }

    private static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    private static void processBundle(Context context, Bundle BundlePosData, boolean isVerifyReceipt) {
        // extras is the same Bundle object, so every put below lands in the caller's data.
        Bundle extras = BundlePosData;
        if (isVerifyReceipt) {
            String ts = getTimestamp();
            String signKey = "buy";
            extras.putString("ts", ts);
            // Receipt sign is MD5 of tradeid, then ts, then the fixed key; changing the
            // concatenation order changes the sign.
            extras.putString("sign", MD5(extras.getString("tradeid") + ts + signKey));
        } else {
            String ts = getTimestamp();
            String strAppID = extras.getString("AppID");
            String strProductID = extras.getString("ItemID");
            String strPlatform = "GOOGLE";
            String strPackageName = context.getPackageName();
            String strUserID = extras.getString("GameUID");

            extras.putString("ts", ts);
            // Trade sign concatenates user, platform, package, item, ts and app in that order; a
            // missing value appears as the text "null".
            extras.putString("sign", MD5(strUserID + strPlatform + strPackageName + strProductID + ts + strAppID));
        }
    }

}
