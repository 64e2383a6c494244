/*
 * Sends one JSON report to the endpoint given by ReportCache in a single HTTP POST and turns each
 * failure into a negative code. The URL and the signed key are checked first, and nothing is sent
 * without them. The body is then gzipped if asked, and the signed key goes out Base64-encoded as
 * Basic authorization. The connection is disconnected on every path.
 */
package cn.jiguang.offlinecache;

import android.content.Context;

import cn.jiguang.device.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * POSTs a report to the report server, signed with ReportCache.buildSignedKey.
 * Returns the HTTP status, or -1 when the server can't be reached, -2 without a URL, -3 without a
 * signature (no juid yet), -4 when the body can't be compressed, -5 for any other failure.
 */
final class ReportSender {

    private ReportSender() {
    }

    static int send(Context context, JSONObject report, boolean compress) {
        String url = ReportCache.buildEndpointUrl(0);
        if (StringUtils.isEmpty(url)) {
            return -2;
        }
        // The same text is both signed and sent, so the signature covers the uncompressed JSON
        // even when the body is gzipped.
        String content = report.toString();
        String signedKey = ReportCache.buildSignedKey(content, 0);
        if (StringUtils.isEmpty(signedKey)) {
            return -3;
        }
        // UTF-8 bytes of the report; when compress is set they are replaced by their gzip form.
        byte[] body = content.getBytes(StandardCharsets.UTF_8);
        if (compress) {
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(buffer);
                gzip.write(body);
                // close writes the gzip trailer, so toByteArray must come after it or the body
                // would be cut short.
                gzip.close();
                body = buffer.toByteArray();
            } catch (IOException e) {
                return -4;
            }
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            if (compress) {
                connection.setRequestProperty("Content-Encoding", "gzip");
            }
            connection.setRequestProperty("Authorization", "Basic " + ReportCache.encodeBase64(signedKey));
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // Any HTTP status comes back as is, including 4xx and 5xx, because getResponseCode
            // reports them without throwing.
            return connection.getResponseCode();
        } catch (IOException e) {
            // Connect, write and timeout failures are IOExceptions and land here, as does a
            // malformed URL.
            return -1;
        } catch (Exception e) {
            return -5;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
