/*
 * Sends an HTTP POST whose body is the map serialized as a JSON object, on a background thread,
 * and returns the response as the task result. An optional token is sent in a "token" header. A
 * 200 response yields the body text, any other status yields `"error:"` followed by the code, and
 * an exception yields null. If the map is null, no body is written but the request still goes out
 * as POST.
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
import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONObject;

public class HttpPostJSONAsyncTask extends AsyncTask<String, Void, String> {
    Map<String, String> postData;
    String token = null;

    public HttpPostJSONAsyncTask(Map<String, String> postData, String token) {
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
            ucon.setDoOutput(true);

            // Declares a JSON body, unlike the form-encoded POST task.
            ucon.setRequestProperty("Content-Type", "application/json");
            ucon.setRequestProperty("Charset", "utf-8");

            //設定連線方法
            ucon.setRequestMethod("POST");

            if (token != null) {
                ucon.setRequestProperty("token", token);
            }

            if (postData != null) {
                    // The JSON library handles quoting and escaping of each key and value, so
                    // values need no URL-encoding here.
                    JSONObject jsonObject = new JSONObject(postData);

                    NPPLLog.d("jsonObject : " + jsonObject.toString() );

                    String allParameters = jsonObject.toString();
                    byte[] outputInBytes = allParameters.getBytes(Charset.forName("UTF-8"));
                    // Uses the UTF-8 byte count because JSON text can hold non-ASCII: "中" is one
                    // character but three bytes. The header has to be set before `connect`.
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



            // Without a body, this call is what sends the request.
            int responseCode = ucon.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = new BufferedInputStream(ucon.getInputStream());

                try {
                    output = convertInputStreamToString(is);
                } finally {
                    is.close();
                }
            } else {
               // Non-200 statuses become a marker string such as "error:404" rather than null.
               output = "error:"+responseCode;
            }

            ucon.disconnect();
            return output;

        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getLocalizedMessage()));
            // Exceptions, such as a bad URL or a failed connection, return null after logging only
            // the message.
            return null;
        }
    }

    private String convertInputStreamToString(InputStream inputStream){
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        String line = "";

        try {
            while ((line = bufferedReader.readLine()) != null) {
                // `readLine` strips line breaks, so the body is returned as one joined line.
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return result.toString();
    }


    private static String deleteLastChar(String str) {
        if (str != null && str.length() > 0 && str.charAt(str.length() - 1) == 'x') {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

}
