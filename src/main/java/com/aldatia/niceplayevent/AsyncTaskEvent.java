/*
 * Sends one event's JSON as a UTF-8 POST on an AsyncTask worker thread and logs the server's reply
 * on the UI thread. fireInTheHole starts the task. doInBackground returns the reply's lines joined
 * together, or null on any failure, and onPostExecute logs that null as well. An AsyncTask
 * instance can run only once.
 */
package com.aldatia.niceplayevent;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Posts one event's JSON to the event server in the background. The answer is only logged.
 */
public class AsyncTaskEvent extends AsyncTask<String, Void, String> {
    private static final String TAG = "AsyncTaskEvent";
    /**
     * Public and not final, so other code can point events elsewhere before a task runs.
     */
    public static String EventUrl = "https://api-sdk.sdkvendor.example/api/Event/Add";
    /**
     * The activity is neither stored nor used.
     */
    public AsyncTaskEvent(Activity activity) {
        super();
    }

    /**
     * execute throws IllegalStateException on a task already started, so each event needs a new
     * instance.
     */
    public void fireInTheHole(String json) {
        execute(json);
    }

    @Override
    protected String doInBackground(String... json) {
        HttpURLConnection con = null;
        DataOutputStream out = null;
        BufferedReader read = null;
        try {
            con = (HttpURLConnection) new URL(EventUrl).openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setUseCaches(false);
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Content-Length counts bytes, not chars; in UTF-8 a non-ASCII char takes two to four
            // bytes.
            byte[] bytes = json[0].getBytes(Charset.forName("UTF-8"));
            con.setRequestProperty("Content-Length", Integer.toString(bytes.length));
            out = new DataOutputStream(con.getOutputStream());
            out.write(bytes);
            out.flush();
            out.close();
            // getInputStream throws for an HTTP error status, so such a reply lands in the catch
            // and yields null.
            read = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder ret = new StringBuilder();
            String line;
            // readLine drops the line breaks, so a multi-line reply comes back as one line.
            while ((line = read.readLine()) != null)
                ret.append(line);
            read.close();
            con.disconnect();
            return ret.toString();
        } catch (Exception e) {
            Log.d(TAG, "fireInTheHole Exception : " + e.toString());
            return null;
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
            try {
                if (read != null) read.close();
            } catch (IOException ignored) {
            }
            if (con != null) con.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG, "event server answer : " + result);
    }
}
