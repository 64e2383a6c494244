/*
 * Encodes the map as an application/x-www-form-urlencoded body, writes it over a POST connection,
 * and reads the whole reply into a string before disconnecting. Status codes of 400 and above are
 * read from the error stream instead of throwing, so callers must check the code themselves.
 * Network and I/O errors still propagate as exceptions.
 */
package com.aldatia.auth.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A form POST. send returns {HTTP status code, response body}; a timeout of 0 or less keeps the
 * connection's own default.
 */
public class NPHttpPost {

    public String[] send(String url, Map<String, String> params, int timeout) throws Exception {
        StringBuilder body = new StringBuilder();
        // Pairs are joined with & in the map's iteration order, and a null value becomes an empty
        // string, so a map of a=1 and b=null encodes to a=1&b= (in whichever order the map yields
        // them).
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() != 0)
                body.append('&');
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (timeout > 0) {
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
            }
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(body.toString().getBytes("UTF-8"));
            outputStream.close();

            int statusCode = connection.getResponseCode();
            // getInputStream throws on error codes, so those replies come from getErrorStream.
            // That stream may be null when there is no body, and the reply then stays empty.
            InputStream inputStream = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            String response = "";
            if (inputStream != null) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] bytes = new byte[4096];
                int read;
                while ((read = inputStream.read(bytes)) != -1)
                    buffer.write(bytes, 0, read);
                inputStream.close();
                response = buffer.toString("UTF-8");
            }
            return new String[]{String.valueOf(statusCode), response};
        } finally {
            connection.disconnect();
        }
    }
}
