package com.aldatia.niceplaygb;

import com.aldatia.auth.util.NPHttpPost;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Google billing's HTTP calls, made on the caller's thread.
 */
public class NPConnectJavaHttp {
    private static final int TIMEOUT = 30000;

    /**
     * The body of a GET; an HTTP error status or a failed connection throws.
     */
    public static String httpGet(String url) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            BufferedReader read = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            StringBuilder ret = new StringBuilder();
            String line;
            while ((line = read.readLine()) != null)
                ret.append(line);
            read.close();
            return ret.toString();
        } finally {
            con.disconnect();
        }
    }

    /**
     * A form POST: {HTTP status code, body}.
     */
    public static String[] httpPost(String url, Map<String, String> params) throws Exception {
        return new NPHttpPost().send(url, params, TIMEOUT);
    }
}
