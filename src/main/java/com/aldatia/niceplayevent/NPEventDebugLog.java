/*
 * Sends debug log entries to a remote log endpoint as URL-encoded form POSTs on a background
 * AsyncTask. sendDebugLogToServer routes "Adjust" entries to sendAdjDebugLog, which posts only the
 * five log fields. All other entries go to sendDebugLog, which also adds the app id, a fixed
 * project name and a user id. Both pass a Bundle to httpPostStart, which flattens it, posts it
 * through httpPost and parses any non-empty reply as JSON. Failures are logged, and neither sender
 * uses the parsed reply.
 */
package com.aldatia.niceplayevent;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NPEventDebugLog {
    private static final String TAG = "NPDebugLogUtils";
    private static String DebugLogUrl = "https://api.sdk-log.example/api/Log/SetLog";

    public static void sendDebugLogToServer(final Activity mAct, final String appID, final String features, final String functionname, final String key1, final String status, final String message) {
        // The request runs off the main thread; doInBackground always returns null, so
        // onPostExecute gets nothing to act on.
        new AsyncTask<Void, Void, JSONObject>() {
            // doInBackground 無法執行 UI 謹慎使用 (除錯方便 可以暫時關閉背景模式)
            @Override
            protected JSONObject doInBackground(Void... params) {
                // The comparison is exact and case-sensitive, so "adjust" takes the full path with
                // appid and uid.
                if (features.equals("Adjust")) {
                    sendAdjDebugLog(features, functionname, key1, status, message);
                } else {
                    sendDebugLog(mAct, appID, features, functionname, key1, status, message);
                }
                return null;
            }

            // onPostExecute 方法可以執行UI
            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);
            }
        }.execute(null, null, null);
    }

    private static void sendDebugLog(Activity mAct, String appID, String features, String functionname, String key1, String status, String message) {
        Bundle params = new Bundle();
        params.putString("appid", appID);
        params.putString("projectname", "Event");
        params.putString("features", features);
        params.putString("functionname", functionname);
        // The uid falls back in order: the saved user uid, then the NP uid, then an empty string.
        // For example, an empty user uid and an NP uid of "42" posts uid=42.
        if (!Saveaccountandpassword.getUserUid(mAct).equalsIgnoreCase("")) {
            params.putString("uid", Saveaccountandpassword.getUserUid(mAct));
        } else if (!Saveaccountandpassword.getNPUid(mAct, true).equalsIgnoreCase("")) {
            params.putString("uid", Saveaccountandpassword.getNPUid(mAct, true));
        } else {
            params.putString("uid", "");
        }
        params.putString("key1", key1);
        params.putString("status", status);
        params.putString("message", message);
        httpPostStart(DebugLogUrl, params);
    }

    private static void sendAdjDebugLog(String features, String functionname, String key1, String status, String message) {
        Bundle params = new Bundle();
        params.putString("features", features);
        params.putString("functionname", functionname);
        params.putString("key1", key1);
        params.putString("status", status);
        params.putString("message", message);
        Log.i(TAG, "features = " + features + "functionname = " + functionname + "key1 = " + key1 + "status = " + status + "message = " + message);
        httpPostStart(DebugLogUrl, params);
    }

    private static JSONObject httpPostStart(String PostURL, Bundle bundle) {
        JSONObject json = null;
        Map<String, String> map = new HashMap<String, String>();
        // Each Bundle entry is read with getString, so only string values carry over into the
        // form.
        for (String key : bundle.keySet()) {
            map.put(key, bundle.getString(key));
        }
        Log.d(TAG, "Post Body " + map.toString());

        try {
            // Index 1 holds the response body. An empty body yields a null result without a parse
            // attempt. Any exception, including a network failure or a JSON parse error, is logged
            // and also yields null.
            String strResponse = httpPost(PostURL, map)[1];
            if (strResponse.compareTo("") != 0)
                json = new JSONObject(strResponse);
        } catch (Exception e1) {
            Log.d(TAG, "Exception e1 " + e1.toString());
            e1.printStackTrace();
        }
        return json;
    }

    private static String[] httpPost(String httpurl, Map<String, String> params) throws Exception {
        Log.i(TAG, "httpPost start");
        String ret = "";
        URL url = new URL(httpurl);
        HttpURLConnection con = (HttpURLConnection) url.openConnection(); // 打開連線
        String param = "";
        String line = "";
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setRequestMethod("POST"); // Post方式
        con.setUseCaches(false);  // Post 請求不能使用緩存
        con.setInstanceFollowRedirects(true);

        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        con.setRequestProperty("charset", "utf-8");
        // Both connecting and reading time out after 10 seconds, and a timeout throws up to
        // httpPostStart.
        con.setConnectTimeout(10000);   //設定連線主機超時（單位：豪秒）
        con.setReadTimeout(10000);  //設定從主機讀取資料超時（單位：豪秒）

        // 組合表單參數
        for (String str : params.keySet()) {
            param += str + "=" + URLEncoder.encode(params.get(str), "UTF-8") + "&";
        }

        if (!param.isEmpty()) {
            // When non-empty, the string always ends with '&', so this drops exactly that final
            // separator.
            param = deleteLastChar(param);
        }

        byte[] bytes = param.getBytes(Charset.forName("UTF-8"));    //轉換為UTF-8格式的byte陣列
        // Content-Length counts the encoded UTF-8 bytes, not characters, so it matches the body
        // written below even for non-ASCII values.
        con.setRequestProperty("Content-Length", Integer.toString(bytes.length));
        con.connect();
        DataOutputStream _out = null;
        BufferedReader _read = null;
        try {
            _out = new DataOutputStream(con.getOutputStream());
            _out.write(bytes);
            _out.flush();
            _out.close();

            // An error status of 400 or above makes getInputStream throw, so the exception leaves
            // through the finally block to httpPostStart.
            _read = new BufferedReader(new InputStreamReader(con.getInputStream()));

            while ((line = _read.readLine()) != null) {
                // Each line gets a trailing "\n", so a non-empty body always ends in a newline.
                ret += line + "\n";
            }
        } finally {
            if (_out != null) {
                _out.close();
            }
            if (_read != null) {
                _read.close();
            }
            con.disconnect();
        }
        String[] strAry;
        // The status slot is not read from the connection: "-100000" marks an empty body, and
        // "200" is set whenever any body was read.
        if (ret.equals("")) {
            strAry = new String[2];
            strAry[0] = "-100000";
            strAry[1] = "";
        } else {
            String strHTTP, strBody;
            strHTTP = "200"; // Status Code
            strBody = ret; // Data
            strAry = new String[2];
            strAry[0] = strHTTP;
            strAry[1] = strBody;
        }
        _read.close();
        con.disconnect();
        return strAry;
    }

    /**
     * Drops the final character only when it is '&'. Null and empty strings are returned
     * unchanged.
     */
    private static String deleteLastChar(String str) {
        if (str != null && str.length() > 0 && str.charAt(str.length() - 1) == '&') {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }
}
