/*
 * Sends an HTTP POST with a form-encoded body on a background thread and returns the response as
 * the task result. Map entries become `key=value` pairs, with values URL-encoded and pairs joined
 * by `&`. The optional token goes in a "token" header. A 200 response yields the body text, any
 * other status yields `"error:"` followed by the code, and an exception yields null. Callers can
 * therefore tell HTTP failures from connection failures.
 */
package com.aldatia.payletter.serverutil;

import static android.content.ContentValues.TAG;

import android.os.AsyncTask;
import android.util.Log;

import com.aldatia.payletter.NPPLLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

public class HttpPostAsyncTask extends AsyncTask<String, Void, String> {
    /**
     * A null map means no body is written, though the request is still sent as POST.
     */
    Map<String, String> postData;
    String token = null;

    public HttpPostAsyncTask(Map<String, String> postData, String token) {
        super();
        if (postData != null)
            this.postData = postData;

        if (token != null)
            this.token = token;

    }

    @Override
    protected String doInBackground(String... urls) {

        try {
            String output = "";

            //建立連線
            URL url = new URL(urls[0]);

            HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
            ucon.setDoInput(true);
            // Output must be enabled before the body stream can be opened.
            ucon.setDoOutput(true);

            ucon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            ucon.setRequestProperty("Charset", "utf-8");

            //設定連線方法
            ucon.setRequestMethod("POST");

            if (token != null) {
                ucon.setRequestProperty("token", token);
            }

            if (postData != null) {
                String allParameters = "";
                    for (String key : this.postData.keySet()) {

                        // Null values are sent as the text "null"; keys go out unencoded.
                        String value = "null";
                        if (this.postData.get(key) != null)
                            value = this.postData.get(key);

                        NPPLLog.i(" 參數: KEY = " + key + " , Value = " + value);
                        String subStr = key + "=" + URLEncoder.encode(value, "UTF-8") + "&";
                        allParameters += subStr;
                    }
                    if (!allParameters.isEmpty()) {
                        // Drops the `&` after the last pair; e.g. {a:"1", b:"2"} gives "a=1&b=2"
                        // (pair order follows the map's iteration order).
                        allParameters = deleteLastChar(allParameters);
                    }

                    byte[] outputInBytes = allParameters.getBytes(Charset.forName("UTF-8"));
                    // Content-Length counts UTF-8 bytes, not characters, and must be set before
                    // `connect`, after which headers can no longer change.
                    ucon.setRequestProperty("Content-Length", Integer.toString(outputInBytes.length));
                    ucon.connect();
                    DataOutputStream wr = new DataOutputStream(ucon.getOutputStream());
                    try {
                        wr.write( outputInBytes );
                        wr.flush();
                    } finally {
                        wr.close();
                    }
                 }



            // For a POST without a body, this call is what sends the request.
            int responseCode = ucon.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {

                //開始連線
                InputStream is = new BufferedInputStream(ucon.getInputStream());

                try {
                    output = convertInputStreamToString(is);
                } finally {
                    is.close();
                }
            } else {
               // Non-200 responses return a marker string such as "error:500" instead of the body.
               output = "error:"+responseCode;
            }
            ucon.disconnect();
            return output;


        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getLocalizedMessage()));
            // Any exception, including a malformed URL, returns null and only logs the message.
            return null;
        }
    }

    private String convertInputStreamToString(InputStream inputStream){
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        String line = "";

        try {
            while ((line = bufferedReader.readLine()) != null) {
                // Line breaks in the response are dropped, so multi-line bodies are joined into
                // one line.
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return result.toString();
    }


    private static String deleteLastChar(String str) {
        // Strips one trailing `&` only; other input is returned unchanged.
        if (str != null && str.length() > 0 && str.charAt(str.length() - 1) == '&') {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

}
