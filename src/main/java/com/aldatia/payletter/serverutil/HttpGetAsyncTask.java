/*
 * Performs an HTTP GET on a background thread and hands the response body back as the task result.
 * The first URL given to `execute` gets the map entries appended as a query string, and an
 * optional token is sent in a "token" request header. A 200 response yields the body text. Any
 * other status, and any exception, yields null.
 */
package com.aldatia.payletter.serverutil;

import static android.content.ContentValues.TAG;

import android.os.AsyncTask;
import android.util.Log;

import com.aldatia.payletter.NPPLLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
    /**
     * May be null, in which case no parameters are appended.
     */
    Map<String, String> postData;
    String token = null;

    public HttpGetAsyncTask(Map<String, String> postData, String token) {
        super();
        if (postData != null)
            this.postData = postData;

        if (token != null)
            this.token = token;

    }

    @Override
    protected String doInBackground(String... urls) {

        try {

            String parameters = urls[0] + "?";
            if (postData != null) {
                for (String key : this.postData.keySet()) {
                    Log.d(TAG, "set key:" + key);
                    // A null map value is sent as the literal text "null". Keys are not
                    // URL-encoded, only values.
                    String value = "null";
                    if (this.postData.get(key) != null)
                        value = this.postData.get(key);

                    String subStr = key + "=" + URLEncoder.encode(value, "UTF-8") + "&";
                    parameters += subStr;
                }

                // Never empty at this point, so this always runs; it strips only the `&` left
                // after the last pair.
                if (!parameters.isEmpty()) {
                    parameters = deleteLastChar(parameters);
                }
            }

            //建立連線
            URL url = new URL(parameters);


            NPPLLog.d("HttpGetAsyncTask Url : " + parameters);
            HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
            ucon.setRequestProperty("Charset", "utf-8");

            //設定連線方法
            ucon.setRequestMethod("GET");
            if (token != null) {
                ucon.setRequestProperty("token", token);
            }

            // Reading the response code is what actually sends the request and waits for the
            // reply.
            int responseCode = ucon.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                //開始連線
                InputStream is = new BufferedInputStream(ucon.getInputStream());
                try {
                    return convertInputStreamToString(is);
                } finally {
                    is.close();
                    ucon.disconnect();
                }
            } else {
                NPPLLog.i(url + " : connect error :" + responseCode);
                // A non-200 status returns null, the same as an exception, so callers cannot tell
                // the two apart.
                return null;

            }


        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getLocalizedMessage()));
            e.printStackTrace();
            return null;
        }
    }

    private String convertInputStreamToString(InputStream inputStream){
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        String line = "";

        try {
            while ((line = bufferedReader.readLine()) != null) {
                // `readLine` drops line breaks, so a multi-line body comes back joined into one
                // line.
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return result.toString();
    }


    private static String deleteLastChar(String str) {
        // Removes at most one trailing `&`; null, empty and other strings pass through unchanged.
        if (str != null && str.length() > 0 && str.charAt(str.length() - 1) == '&') {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

}
