/*
 * Keeps receipts awaiting verification in a SharedPreferences JSON array and retries them.
 * saveData appends a record, and deleteVerifyFinishData rewrites the array without the records
 * whose tradeid matches. CheckBackground walks the array on a new thread, asks
 * NPGBServerUtilitiesV3 to verify each record and deletes those the server accepts. Both writers
 * are synchronized on the class, so their read-modify-write steps do not interleave.
 * sendDebugLogToServer stands apart and posts one log map through NPConnectJavaHttp.
 */
package com.aldatia.niceplaygb;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps each paid receipt until the server has verified it (prefs "GoogleBilling", key
 * "niceplaykeyjson": a JSON array of {"url", "jobj": the receipt's fields with its "tradeid"}), and
 * sends the kept receipts again in the background. Also sends the SDK's debug logs.
 */
public class AldaTiaGBillingInBackGroundV3 {
    private static final String TAG = "AldaTiaGBillingInBackGroundV3";
    private static final String PREFERENCES = "GoogleBilling";
    private static final String KEY_JSON = "niceplaykeyjson";

    /**
     * Only String values survive: Bundle.getString gives null for other types, and putting null
     * leaves the key out.
     */
    public static JSONObject BundletoJson(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet())
            json.put(key, bundle.getString(key));
        return json;
    }

    /**
     * Duplicates are not checked. Saving a trade twice keeps two records, and one delete removes
     * both, since it matches by tradeid.
     */
    public static synchronized void saveData(Context context, String url, JSONObject jobj) {
        try {
            JSONArray jary = getData(context);
            JSONObject record = new JSONObject();
            record.put("url", url);
            record.put("jobj", jobj);
            jary.put(record);
            putData(context, jary);
        } catch (JSONException e) {
            Log.d(TAG, "saveData Exception : " + e.toString());
        }
    }

    /**
     * A record whose jobj has no tradeid yields "" from optString, so an empty tradeId removes
     * every such record.
     */
    public static synchronized void deleteVerifyFinishData(Context context, String tradeId) {
        try {
            JSONArray jary = getData(context);
            JSONArray kept = new JSONArray();
            for (int i = 0; i < jary.length(); i++) {
                JSONObject record = jary.getJSONObject(i);
                // getJSONObject throws for a record without jobj, which aborts the whole delete
                // and leaves the stored array unchanged.
                if (!record.getJSONObject("jobj").optString("tradeid").equals(tradeId))
                    kept.put(record);
            }
            putData(context, kept);
        } catch (JSONException e) {
            Log.d(TAG, "deleteVerifyFinishData Exception : " + e.toString());
        }
    }

    /**
     * Sends every kept receipt to its verify URL again; a receipt the server accepts (Status 1, or
     * -410 for one it already has) is no longer kept.
     */
    public static void CheckBackground(Activity activity, final Context context) {
        // The loop works on the array as read at its start. Records saved meanwhile wait for a
        // later call, and each delete rereads the stored array.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray jary = getData(context);
                    for (int i = 0; i < jary.length(); i++) {
                        JSONObject record = jary.getJSONObject(i);
                        JSONObject jobj = record.getJSONObject("jobj");
                        Bundle bundle = new Bundle();
                        // Every jobj value goes into the bundle as a string; getString turns
                        // numbers into text.
                        for (Iterator<String> it = jobj.keys(); it.hasNext(); ) {
                            String key = it.next();
                            bundle.putString(key, jobj.getString(key));
                        }
                        // The network call runs here, on the new thread and off the UI thread.
                        JSONObject json = NPGBServerUtilitiesV3.getTradeInfoWithGet(context, bundle, record.getString("url"));
                        // Any other Status, or a null reply, keeps the record for a later retry.
                        if (json != null && (json.optInt("Status") == 1 || json.optInt("Status") == -410))
                            deleteVerifyFinishData(context, jobj.optString("tradeid"));
                    }
                } catch (JSONException e) {
                    // A malformed record ends the loop, so the records after it are not retried on
                    // this pass.
                    Log.d(TAG, "CheckBackground Exception : " + e.toString());
                }
            }
        }).start();
    }

    /**
     * Posts one debug log entry {appid, projectname, functionname, uid, key1, status, message} in
     * the background; key1 and uid are left out when empty.
     */
    public static void sendDebugLogToServer(final Activity activity, final String projectname, final String functionname,
                                            final String key1, final String status, final String message) {
        // The map and the uid are taken on the calling thread before the task starts.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("appid", AuthHttpClient.AppID);
        params.put("projectname", projectname);
        params.put("functionname", functionname);
        String uid = LocalData.getNPUid(activity, true);
        if (uid.length() != 0)
            params.put("uid", uid);
        if (key1.length() != 0)
            params.put("key1", key1);
        params.put("status", status);
        params.put("message", message);
        // A failure is only logged, and nothing is retried or kept.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                try {
                    NPConnectJavaHttp.httpPost(NPGBServerUtilitiesV3.DebugLogUrl, params);
                } catch (Exception e) {
                    Log.d(TAG, "sendDebugLogToServer Exception : " + e.toString());
                }
                return null;
            }
        }.execute();
    }

    private static JSONArray getData(Context context) throws JSONException {
        // A missing entry reads as "" and becomes an empty array; malformed text throws
        // JSONException to the caller.
        String stored = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_JSON, "");
        return stored.equals("") ? new JSONArray() : new JSONArray(stored);
    }

    private static void putData(Context context, JSONArray jary) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_JSON, jary.toString());
        // commit writes synchronously, so the next getData already sees the change.
        editor.commit();
    }
}
