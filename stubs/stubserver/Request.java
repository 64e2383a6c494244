// Part of the stand-in for the vendor's HTTP APIs (see VendorServer): one request, with its query,
// form, JSON or multipart fields in one map whose names match in any case (the callers spell AppID,
// Appid and appId alike), and the reply the server sends back.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Request {
    final String method;
    final String host;
    /** The path in lower case: the callers spell /api and /API alike. */
    final String path;
    final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** The body's JSON object, when the body is JSON. */
    Map<String, Object> json;
    /** Number of uploaded files in a multipart body. */
    int files;

    @SuppressWarnings("unchecked")
    Request(String method, String host, String path, String query, String contentType, byte[] body) {
        this.method = method;
        this.host = host == null ? "" : host.toLowerCase().replaceAll(":\\d+$", "");
        this.path = path.toLowerCase();
        readForm(query);
        String type = contentType == null ? "" : contentType.toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.contains("multipart/form-data")) {
            readMultipart(contentType.replaceAll("(?i).*boundary=", "").trim(), body);
        } else if (type.contains("json") || text.startsWith("{")) {
            Object parsed = text.isEmpty() ? null : Json.parse(text);
            if (parsed instanceof Map) {
                json = (Map<String, Object>) parsed;
                for (Map.Entry<String, Object> entry : json.entrySet()) {
                    Object value = entry.getValue();
                    params.put(entry.getKey(), value instanceof String ? (String) value
                            : value == null ? "" : Json.write(value));
                }
            }
        } else {
            readForm(text);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** The named field, trimmed, or "" when absent. */
    String get(String name) {
        String value = params.get(name);
        return value == null ? "" : value.trim();
    }

    boolean has(String name) {
        return !get(name).isEmpty();
    }

    /** The first named field that is present, or "". */
    String first(String... names) {
        for (String name : names) {
            if (has(name)) return get(name);
        }
        return "";
    }

    /** The JSON body's list field, or null. */
    @SuppressWarnings("unchecked")
    List<Object> list(String name) {
        Object value = json == null ? null : json.get(name);
        return value instanceof List ? (List<Object>) value : null;
    }

    private void readForm(String form) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name), decode(value));
        }
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;    // a raw '%' that is not an escape: keep the text as sent
        }
    }

    private void readMultipart(String boundary, byte[] body) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4).replaceAll("\r\n$", "");
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                if (!value.isEmpty()) files++;
            } else {
                params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** A reply: HTTP status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String title, String body) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                    + "</title></head><body><h3>" + escape(title) + "</h3>" + body + "</body></html>";
            return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        static Reply status(int status, String message) {
            return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
        }

        static String escape(String text) {
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }
    }
}
