/*
 * Sends a map of fields as a UTF-8 form-encoded POST and returns the response body as text,
 * blocking the calling thread. doRequest builds the body once and hands it to post on each
 * attempt, so every attempt sends the same bytes.
 */
package com.obvifen.commonsdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking form POST for the reports; a failed attempt is tried again up to retries times.
 */
public class XQdHttpRequest {
    public static String doRequest(String url, Map<String, String> params, int retries) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // A null value is sent as an empty field, so {a=null} becomes "a=".
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        IOException last = null;
        // At least one attempt is made: retries of 0 or below still posts once, and retries of 3
        // gives three attempts in all.
        for (int i = 0; i < Math.max(1, retries); i++) {
            try {
                return post(url, body.toString());
            } catch (IOException e) {
                last = e;
            }
        }
        // Reached only when every attempt failed; the last attempt's exception is thrown.
        throw last;
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // Any status other than 200, other 2xx codes included, fails the attempt.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return buf.toString("UTF-8");
        }
    }
}
