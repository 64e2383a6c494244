/*
 * Queues JSON report items on a single background thread, merges them with a report persisted in
 * an app-private file, splits the pending list into size-bounded chunks and uploads each chunk
 * through ReportSender. After each upload it rewrites or clears the persisted report depending on
 * the result code. cachedReport is the in-memory copy of that file, shared by trimCache,
 * sendCachedReports, saveChunks, saveWithoutChunk and deleteCacheFile, and every file write is
 * serialized on lock. It also derives uid-based tokens from MD5 hashes of the app key and resolves
 * the upload URL, either from a DNS-resolvable host or from a configured report URL that it
 * normalizes.
 */
package cn.jiguang.offlinecache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.jiguang.api.SdkType;
import cn.jiguang.core.SdkState;
import cn.jiguang.core.device.Clock;
import cn.jiguang.core.device.DeviceInfo;
import cn.jiguang.log.Logger;
import cn.jiguang.utils.CommonUtils;
import cn.jiguang.device.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportCache {
    /**
     * Table of 65 constants filled once in the static initializer. Entries serve as log text, JSON
     * keys, file names and, for entries 5 and 8, charset names passed to getBytes.
     */
    static final String[] strings;
    static final String TAG;
    /**
     * Filled lazily by getUrl through setUrl. An empty value means no usable URL has been set yet,
     * so the next getUrl call tries again.
     */
    private static String reportUrl;
    private static String hostPath;
    private static String urlSuffix;
    private static final String baseUrl;
    /**
     * A single-thread executor, so queued send tasks run one at a time in submission order and
     * never overlap one another's cache rewrites.
     */
    private static ExecutorService executor;
    /**
     * In-memory copy of the persisted report. Null means it has not been loaded yet, or it was
     * cleared by deleteCacheFile or emptied by trimCache.
     */
    public static JSONObject cachedReport;
    /**
     * Monitor held by writeCacheFile so that concurrent writers cannot interleave output to the
     * same file.
     */
    private static Object lock;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[65];
        // Decoding keeps the positions of the encoded table, and every other method looks entries
        // up by index, so reordering the table would change every lookup.
        for (int index = 0; index < decoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
        TAG = ReportCache.class.getSimpleName();
        reportUrl = "";
        hostPath = decode("");
        urlSuffix = decode("");
        baseUrl = strings[6] + hostPath;
        executor = Executors.newSingleThreadExecutor();
        cachedReport = null;
        lock = new Object();
    }

    // Reverses the XOR obfuscation of the string table (key cycles over five values).
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            // The key depends only on the position modulo 5, so positions 0, 5 and 10 share one
            // key and 1, 6 and 11 share the next.
            switch (index % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        // Interning lets equal decoded strings share one canonical instance.
        return new String(chars).intern();
    }

    /**
     * Returns null when the uid is still 0 or the hash comes back empty. Otherwise it returns the
     * decimal uid followed directly by a two-level MD5 hash.
     */
    public static String buildCacheToken() {
        long uid = DeviceInfo.getUid();
        if (uid == 0L) {
            Logger.w(TAG, strings[50]);
            return null;
        } else {
            String hash = CommonUtils.md5Utf8(DeviceInfo.getAppKey());
            // The uid is prefixed to the app-key hash before hashing again. For uid 123 this
            // computes md5("123" + md5(appKey)), and the token is "123" followed by that digest.
            hash = CommonUtils.md5Utf8(uid + hash);
            return StringUtils.isEmpty(hash) ? null : uid + "" + hash;
        }
    }

    public static String buildUrlWithPath(String path) {
        try {
            // The resolved address is discarded; only whether the lookup throws matters. Success
            // selects the strings[7] + strings[6] form, and any exception falls back to the
            // configured URL, which ignores path.
            InetAddress.getByName(strings[6]);
            return strings[7] + strings[6] + path;
        } catch (Exception e) {
            return getUrl();
        }
    }

    private static String getUrl() {
        // A failed setUrl leaves reportUrl empty, so every later call asks DeviceInfo again until
        // a non-empty URL arrives.
        if (StringUtils.isEmpty(reportUrl)) {
            setUrl(DeviceInfo.getReportUrl());
        }

        return reportUrl;
    }

    public static String setUrl(String url) {
        // Empty input logs an error, returns "" and leaves the previous reportUrl untouched.
        if (StringUtils.isEmpty(url)) {
            Logger.e(TAG, strings[3]);
            return "";
        } else {
            // The prefix and the suffix are each added only when missing, so normalizing an
            // already normalized URL returns it unchanged.
            if (!url.startsWith(strings[4])) {
                url = strings[4] + url;
            }

            if (!url.endsWith(urlSuffix)) {
                url = url + urlSuffix;
            }

            reportUrl = url;
            Logger.d(TAG, strings[2] + reportUrl);
            return reportUrl;
        }
    }

    public static boolean isUrlMatch(String url) {
        // Refreshes reportUrl first, so the comparison can trigger the lazy load. A match requires
        // both strings to be non-empty and exactly equal.
        reportUrl = getUrl();
        return !StringUtils.isEmpty(url) && !StringUtils.isEmpty(reportUrl) ? url.equals(reportUrl) : false;
    }

    /**
     * Built the same way as buildCacheToken, except the second hash also covers the MD5 of the
     * gzip-compressed content. Empty content is rejected before any compression, but compression
     * runs before the uid check.
     */
    public static String buildSignedKey(String content, int mode) {
        if (StringUtils.isEmpty(content)) {
            Logger.w(TAG, strings[60]);
            return null;
        } else {
            String compressedHash = md5OfGzip(content);
            long uid = DeviceInfo.getUid();
            if (uid == 0L) {
                Logger.w(TAG, strings[59]);
                return null;
            } else {
                String hash = CommonUtils.md5Utf8(DeviceInfo.getAppKey());
                // The inner hash covers uid, then app-key hash, then content hash, in that order.
                // For uid 7 it hashes "7" + md5(appKey) + md5(gzip(content)).
                hash = CommonUtils.md5Utf8(uid + hash + compressedHash);
                return StringUtils.isEmpty(hash) ? null : uid + "" + hash;
            }
        }
    }

    /**
     * Same host test as buildUrlWithPath with urlSuffix as the path, except that a failed lookup
     * is logged before falling back.
     */
    public static String buildEndpointUrl(int mode) {
        try {
            InetAddress.getByName(strings[6]);
            return strings[7] + strings[6] + urlSuffix;
        } catch (Exception e) {
            Logger.w(TAG, strings[61], e);
            return getUrl();
        }
    }

    public static String encodeBase64(String text) {
        try {
            // Flag value 10 combines Android Base64 URL_SAFE and NO_WRAP, giving a single line
            // without + or /. Bytes come from the platform default charset, and a null text ends
            // in the catch and returns null.
            return Base64.encodeToString(text.getBytes(), 10);
        } catch (Exception e) {
            Logger.i(strings[54], strings[53]);
            return null;
        }
    }

    // Splits newest-first into chunks of at most 40960 bytes, stopping once 204800 bytes are reached.
    private static ArrayList<JSONArray> splitByPayloadSize(JSONArray items, int chunkLimit) {
        ArrayList<JSONArray> chunks = new ArrayList<>();
        JSONArray chunk = new JSONArray();
        if (items == null) {
            return chunks;
        } else {
            if (items.length() > 0) {
                int totalSize = 0;
                int chunkSize = 0;

                // Walking from the last index to the first puts the most recently appended items
                // into the first chunk, so the oldest items are the ones lost when the size cap is
                // hit.
                for (int index = items.length() - 1; index >= 0; --index) {
                    JSONObject item = items.optJSONObject(index);
                    if (item != null) {
                        try {
                            // Items that fail to encode are logged in the catch and skipped, and
                            // null entries are passed over, so neither counts toward any size.
                            int size = item.toString().getBytes(strings[5]).length;
                            totalSize += size;
                            // The item that crosses the cap is still added to the current chunk
                            // before returning. The result can therefore exceed 204800 bytes by up
                            // to one item, and all older items are left out.
                            if (totalSize > 204800) {
                                chunk.put(item);
                                chunks.add(chunk);
                                return chunks;
                            }

                            chunkSize += size;
                            // When an item overflows the chunk, the chunk is closed and the item
                            // starts a new one. Sizes 30000 then 20000 give [30000] and then a
                            // chunk starting at 20000. A first item above 40960 closes an empty
                            // chunk, which sendCachedReports later discards.
                            if (chunkSize > 40960) {
                                chunks.add(chunk);
                                chunkSize = size;
                                chunk = new JSONArray();
                                chunk.put(item);
                            } else {
                                chunk.put(item);
                            }
                        } catch (Exception e) {
                            Logger.i(TAG, e.getMessage());
                        }
                    }
                }

                if (chunk.length() > 0) {
                    chunks.add(chunk);
                }
            }

            return chunks;
        }
    }

    /**
     * Makes room for incomingSize bytes so that the cached report plus the incoming data stays
     * within 204800 bytes. It drops the oldest entries from the front of the list and persists
     * what is left.
     */
    public static void trimCache(Context context, int incomingSize) {
        if (cachedReport != null) {
            // Incoming data that alone reaches the cap cannot fit beside anything, so the whole
            // cache is cleared.
            if (incomingSize >= 204800) {
                deleteCacheFile(context);
            } else {
                int cachedSize = 0;

                try {
                    cachedSize = cachedReport.toString().getBytes(strings[8]).length;
                } catch (UnsupportedEncodingException e) {
                }

                // The size covers the whole serialized report, header fields included, not just
                // the entry list.
                int excess = incomingSize + cachedSize - 204800;
                if (excess > 0) {
                    JSONObject report = cachedReport;
                    JSONArray entries = report.optJSONArray(strings[1]);
                    if (entries == null) {
                        return;
                    }

                    if (entries.length() <= 0) {
                        return;
                    }

                    try {
                        JSONArray kept = new JSONArray();
                        int droppedSize = 0;

                        for (int index = 0; index < entries.length(); ++index) {
                            JSONObject entry = entries.getJSONObject(index);
                            if (entry != null) {
                                // The check runs before the entry's size is added. With excess
                                // 5200 and entries of 3000 bytes each, entries 0 and 1 are dropped
                                // (running totals 0 and 3000) and entry 2 is kept because 6000 is
                                // at least 5200.
                                if (droppedSize >= excess) {
                                    kept.put(entry);
                                }

                                droppedSize += entry.toString().getBytes(strings[8]).length;
                            }
                        }

                        if (kept.length() > 0) {
                            report.put(strings[1], kept);
                        } else {
                            // When every entry was dropped, cachedReport becomes null and
                            // writeCacheFile stores empty text for the cache file.
                            report = null;
                        }

                        cachedReport = report;
                        writeCacheFile(context, strings[0], report);
                    } catch (JSONException e) {
                    } catch (UnsupportedEncodingException e) {
                    }
                }
            }
        }
    }

    public static void reportArray(Context context, JSONArray items) {
        sendAsync(context, items, "");
    }

    /**
     * Validation happens on the caller's thread. A null context or an empty or null array only
     * logs a warning and queues nothing.
     */
    public static void sendAsync(Context context, JSONArray items, String sdkName) {
        if (context == null) {
            Logger.w(TAG, strings[56]);
        } else if (items != null && items.length() > 0) {
            // The actual merge and upload run later on the single executor thread, so this returns
            // before anything is sent.
            executor.execute(new SendTask(context, items, sdkName));
        } else {
            Logger.w(TAG, strings[55]);
        }
    }

    /**
     * Wraps one object in a new array and sends it asynchronously with no SDK name.
     */
    public static void reportObject(Context context, JSONObject item) {
        sendAsync(context, (new JSONArray()).put(item), "");
    }

    public static void reportObjectForSdk(Context context, JSONObject item, String sdkName) {
        sendAsync(context, (new JSONArray()).put(item), sdkName);
    }

    /**
     * Sends items on the calling thread, blocking until ReportSender.send returns, and never
     * touches the offline cache. The callback receives 0 only for result 200 and -1 for every
     * other outcome, including invalid input, a failed JSON put and missing uid or app key.
     */
    public static void sendReport(Context ctx, JSONArray items, ReportCallback cb) {
        Logger.d(TAG, strings[62]);
        JSONObject obj = new JSONObject();
        if (ctx != null && items != null && items.length() > 0) {
            try {
                int size = items.toString().getBytes(strings[8]).length;
                Logger.w(TAG, strings[33] + size);
            } catch (UnsupportedEncodingException e) {
            }
            try {
                obj.put(strings[1], items);
            } catch (JSONException ex) {
                Logger.w(TAG, strings[39] + ex);
                if (cb != null) {
                    cb.onResult(-1);
                }
                return;
            }
            try {
                boolean filled = fillCommonFields(obj, ctx);
                if (!filled) {
                    if (cb != null) {
                        cb.onResult(-1);
                    }
                    return;
                }
            } catch (Exception ex) {
                Logger.w(TAG, strings[34] + ex);
                if (cb != null) {
                    cb.onResult(-1);
                }
                return;
            }
            try {
                // Indented output with indent 1 is only for the verbose log. If pretty printing
                // throws, the compact form is logged instead.
                Logger.v(TAG, strings[36] + obj.toString(1));
            } catch (JSONException jex) {
               Logger.v(TAG, strings[36] + obj.toString());
            }
            int result = ReportSender.send(ctx, obj, true);
            if (cb != null) {
                cb.onResult(result == 200 ? 0 : -1);
            }
            return;
        }
        Logger.e(TAG, strings[63] + ctx + strings[64] + items);
        if (cb != null) {
            cb.onResult(-1);
        }
    }

    /**
     * Adds the shared header fields to root. It returns false, with some fields already written,
     * when the uid is 0 or the manifest metadata holds no app key. A missing signature or empty
     * SdkState.reportExtra only logs a warning and still returns true.
     */
    private static boolean fillCommonFields(JSONObject root, Context ctx) throws JSONException {
        root.put(strings[13], "");
        long uid = DeviceInfo.getUid();
        if (uid == 0L) {
            Logger.i(TAG, strings[19]);
            return false;
        }
        root.put(strings[16], uid);
        String appKey = CommonUtils.getAppKeyFromMetadata(ctx);
        if (StringUtils.isEmpty(appKey)) {
            Logger.i(TAG, strings[15]);
            return false;
        }
        root.put(strings[12], appKey);
        // Runs after uid and app key are in place, so any header fields AuthHelper adds land in
        // the same root object.
        AuthHelper.getInstance().addFields(root);
        root.put(strings[14], strings[17]);
        String signature = Clock.getSignedValue("");
        if (!StringUtils.isEmpty(signature)) {
            root.put(strings[18], signature);
        } else {
            Logger.warn(TAG, strings[10]);
        }
        if (!StringUtils.isEmpty(SdkState.reportExtra)) {
            root.put(strings[11], SdkState.reportExtra);
        } else {
            Logger.warn(TAG, strings[9]);
        }
        return true;
    }

    /**
     * Flattens the not-yet-sent chunks back into one list in chunk order and persists it as the
     * cached report. Because report is the object that was just sent, the header fields from
     * fillCommonFields are persisted with it.
     */
    private static void saveChunks(Context context, JSONObject report, ArrayList<JSONArray> chunks) {
        JSONArray merged = new JSONArray();
        int chunkCount = chunks.size();
        if (chunkCount <= 0) {
            // With no chunks, the cache is cleared first. Execution still continues below, so the
            // report is then stored with an empty list and cachedReport points to it again.
            deleteCacheFile(context);
        } else {
            for (int index = 0; index < chunks.size(); ++index) {
                JSONArray chunk = chunks.get(index);

                for (int itemIndex = 0; itemIndex < chunk.length(); ++itemIndex) {
                    if (chunk.optJSONObject(itemIndex) != null) {
                        merged.put(chunk.optJSONObject(itemIndex));
                    }
                }
            }
        }

        try {
            report.put(strings[1], merged);
        } catch (JSONException e) {
        }

        cachedReport = report;
        writeCacheFile(context, strings[0], report);
    }

    /**
     * Persists everything except the chunk just handled. A single remaining chunk must be the one
     * just sent, so the whole cache is deleted. An empty list, or a null sentChunk with more than
     * one chunk, leaves the file untouched.
     */
    static void saveWithoutChunk(Context context, JSONObject report, JSONArray sentChunk, ArrayList<JSONArray> chunks) {
        if (chunks.size() == 1) {
            deleteCacheFile(context);
        } else {
            if (sentChunk == null) {
                return;
            }

            if (chunks.size() > 1) {
                chunks.remove(sentChunk);
                JSONArray merged = new JSONArray();

                for (int index = 0; index < chunks.size(); ++index) {
                    JSONArray chunk = chunks.get(index);

                    for (int itemIndex = 0; itemIndex < chunk.length(); ++itemIndex) {
                        if (chunk.optJSONObject(itemIndex) != null) {
                            merged.put(chunk.optJSONObject(itemIndex));
                        }
                    }
                }

                try {
                    report.put(strings[1], merged);
                } catch (JSONException e) {
                }

                cachedReport = report;
                writeCacheFile(context, strings[0], report);
            }
        }
    }

    /**
     * Loads the persisted report once, appends the new items after any older ones and, when
     * online, uploads the combined list chunk by chunk. The chunks list keeps the original split,
     * while remaining shrinks as chunks are dropped and is what gets persisted.
     */
    static void sendCachedReports(Context context, JSONArray items, String sdkName) {
        if (cachedReport == null) {
            cachedReport = loadJson(context, strings[0]);
        }
        JSONObject report = cachedReport;
        if (report == null) {
            report = new JSONObject();
        }
        JSONArray pending = report.optJSONArray(strings[1]);
        if (pending == null) {
            pending = new JSONArray();
        }
        try {
            if (items != null && items.length() > 0) {
                for (int index = 0; index < items.length(); index++) {
                    // New items go after the cached ones, so the backward walk in
                    // splitByPayloadSize sends them first.
                    pending.put(items.get(index));
                }
            }
            // Without a network connection the items are only persisted for a later attempt.
            if (!CommonUtils.isNetworkConnected(context)) {
                report.put(strings[1], pending);
                writeCacheFile(context, strings[0], report);
                return;
            }
        } catch (JSONException e) {
        }
        if (pending.length() > 0) {
            ArrayList<JSONArray> chunks = splitByPayloadSize(pending, 40960);
            ArrayList<JSONArray> remaining = new ArrayList<>();
            remaining.addAll(chunks);
            try {
                Logger.w(TAG, strings[33] + pending.toString().getBytes(strings[8]).length);
            } catch (UnsupportedEncodingException e) {
            }
            Logger.w(TAG, strings[41] + chunks.size() + strings[35]);
            boolean stopped = false;
            for (int index = 0; index < chunks.size(); index++) {
                JSONArray chunk = chunks.get(index);
                if (stopped) {
                    return;
                }
                // Empty chunks come from splitByPayloadSize when an item by itself exceeds the
                // chunk limit. They are dropped from remaining without any send.
                if (chunk.length() <= 0) {
                    remaining.remove(chunk);
                } else {
                    sendChunk: {
                        try {
                            // The report's list is replaced by just this chunk, so each request
                            // carries one chunk. saveChunks later restores the full remaining
                            // list.
                            report.put(strings[1], chunk);
                        } catch (JSONException e) {
                            Logger.w(TAG, strings[39] + e);
                            break sendChunk;
                        }
                        try {
                            // A missing uid or app key keeps every unsent chunk, including this
                            // one, on disk and ends the whole run.
                            if (!fillCommonFields(report, context)) {
                                saveChunks(context, report, remaining);
                                return;
                            }
                        } catch (Exception e) {
                            Logger.w(TAG, strings[34] + e);
                            saveChunks(context, report, remaining);
                            return;
                        }
                        if (report != null) {
                            try {
                                Logger.v(TAG, strings[36] + report.toString(1));
                            } catch (JSONException e) {
                                Logger.v(TAG, strings[36] + report.toString());
                            }
                        }
                        int result = ReportSender.send(context, report, true);
                        // The outcome is logged only when the caller passed the JANALYTICS SDK
                        // name.
                        if (!TextUtils.isEmpty(sdkName) && sdkName.equals(SdkType.JANALYTICS.name())) {
                            Logger.info(TAG, sdkName + strings[38] + (result == 200 ? strings[37] : strings[40]));
                        }
                        // Codes -2 to -5, 200 and other rejections drop the chunk; -1, 404, 429 and 500 keep everything cached.
                        if (result != -5 && result != -4 && result != -3 && result != -2) {
                            // Keeps this chunk and all later ones persisted, but the loop still
                            // tries the next chunk. If that one then succeeds, saveWithoutChunk
                            // removes only it, and the failed chunk stays cached.
                            if (result == -1) {
                                saveChunks(context, report, remaining);
                                continue;
                            }
                            if (result != 200) {
                                // A 401 wipes the cache. stopped makes the next iteration return
                                // before sending, so the remaining chunks are discarded.
                                if (result == 401) {
                                    deleteCacheFile(context);
                                    stopped = true;
                                    continue;
                                }
                                if (result != 404 && result != 429 && result != 500) {
                                    break sendChunk;
                                }
                                saveChunks(context, report, remaining);
                                continue;
                            }
                        }
                    }
                    // Reached on 200, on codes -2 to -5, on unlisted codes and when putting the
                    // chunk into the report fails. In each case the chunk is removed from
                    // remaining and the rest is persisted.
                    saveWithoutChunk(context, report, chunk, remaining);
                }
            }
        }
    }

    /**
     * Empties the strings[51] file and the cache file. deleteCacheFile also resets cachedReport,
     * and the final write blanks the cache file again whichever branch deleteCacheFile took.
     */
    public static void clearCache(Context context) {
        Logger.w(TAG, strings[52]);
        writeCacheFile(context, strings[51], (JSONObject) null);
        deleteCacheFile(context);
        writeCacheFile(context, strings[0], (JSONObject) null);
    }

    /**
     * A null argument is ignored, and an IOException from close is swallowed so it cannot mask an
     * earlier result.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }

    }

    /**
     * Writes content's JSON text, encoded with strings[5], to the app-private file called name,
     * replacing earlier contents because MODE_PRIVATE does not append. Null content writes empty
     * text. It returns false for an empty name, a null context or any caught exception, and true
     * only after the write.
     */
    public static boolean writeCacheFile(Context context, String name, JSONObject content) {
        if (StringUtils.isEmpty(name)) {
            Logger.w(TAG, strings[25]);
            return false;
        } else {
            String fileName = getFileName(name);
            if (context == null) {
                Logger.w(TAG, strings[28] + fileName);
                return false;
            } else {
                synchronized (lock) {
                    String text = "";
                    if (content != null) {
                        text = content.toString();
                        // Pretty-printed content is logged only for the main cache file.
                        if (name.equals(strings[0])) {
                            try {
                                Logger.d(TAG, strings[29] + content.toString(1));
                            } catch (Exception e) {
                                Logger.w(TAG, strings[23], e);
                            }
                        }
                    }

                    FileOutputStream stream = null;

                    try {
                        // The file is opened under name itself, while fileName from getFileName is
                        // used only in the log messages.
                        stream = context.openFileOutput(name, Context.MODE_PRIVATE);
                        stream.write(text.getBytes(strings[5]));
                    } catch (FileNotFoundException e) {
                        Logger.w(TAG, strings[26] + fileName + strings[30] + e.getMessage());
                        return false;
                    } catch (UnsupportedEncodingException e) {
                        Logger.w(TAG, strings[24] + fileName + strings[22] + e.getMessage());
                        return false;
                    } catch (IOException e) {
                        Logger.w(TAG, strings[21] + fileName + strings[22] + e.getMessage());
                        return false;
                    } catch (NullPointerException e) {
                        Logger.w(TAG, strings[27] + fileName + strings[20] + e.getMessage());
                        return false;
                    } finally {
                        // Runs on both success and failure paths, so the stream is closed even
                        // when a catch branch returns false.
                        closeQuietly(stream);
                    }

                    return true;
                }
            }
        }
    }

    /**
     * Clears the in-memory copy first, then empties the file by writing null content.
     * Context.deleteFile is tried only when that write fails.
     */
    private static void deleteCacheFile(Context context) {
        cachedReport = null;
        if (!writeCacheFile(context, strings[0], (JSONObject) null)) {
            try {
                if (context.deleteFile(getFileName(strings[0]))) {
                    Logger.i(TAG, strings[57] + getFileName(strings[0]));
                }
            } catch (IllegalArgumentException e) {
                Logger.i(TAG, strings[58] + e.getMessage());
            } catch (Exception e) {
                Logger.i(TAG, strings[58] + e.getMessage());
            }
        }

    }

    /**
     * Returns the parsed JSON object stored in the app-private file name. It returns null for an
     * empty or null name, a null context, a missing file, a read or encoding error, empty text or
     * invalid JSON.
     */
    public static JSONObject loadJson(Context context, String name) {
        if (name != null && name.length() > 0) {
            String fileName = getFileName(name);
            if (context == null) {
                Logger.w(TAG, strings[44] + fileName);
                return null;
            } else {
                FileInputStream stream = null;

                try {
                    stream = context.openFileInput(name);
                    // The buffer is sized from available() plus one byte and filled by a single
                    // read call.
                    byte[] buffer = new byte[stream.available() + 1];
                    stream.read(buffer);
                    String text = new String(buffer, strings[5]);
                    if (StringUtils.isEmpty(text)) {
                        Logger.w(TAG, fileName + strings[49]);
                        return null;
                    }

                    return new JSONObject(text);
                } catch (FileNotFoundException e) {
                    Logger.w(TAG, strings[26] + fileName + strings[46] + e.getMessage());
                    return null;
                } catch (UnsupportedEncodingException e) {
                    Logger.w(TAG, strings[24] + fileName + strings[47] + e.getMessage());
                    return null;
                } catch (IOException e) {
                    Logger.w(TAG, strings[48] + fileName + strings[47] + e.getMessage());
                    return null;
                } catch (JSONException e) {
                    Logger.w(TAG, strings[43] + fileName + strings[45] + e.getMessage());
                    return null;
                } finally {
                    closeQuietly(stream);
                }
            }
        } else {
            Logger.w(TAG, strings[42]);
            return null;
        }
    }

    /**
     * Maps a storage name to the name used in log messages and by deleteCacheFile: strings[31] for
     * the main cache file and strings[32] for any other non-empty name.
     */
    private static String getFileName(String name) {
        if (StringUtils.isEmpty(name)) {
            Logger.w(TAG, strings[25]);
            return null;
        } else {
            return name.equals(strings[0]) ? strings[31] : strings[32];
        }
    }

    /**
     * Gzip-compresses the text encoded with strings[5] and returns the MD5 of the compressed
     * bytes. It returns null when encoding or compression throws.
     */
    private static String md5OfGzip(String text) {
        try {
            byte[] bytes = text.getBytes(strings[5]);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(buffer);
            gzip.write(bytes);
            // Closing the gzip stream before toByteArray writes the remaining compressed data and
            // trailer. Without it the hash would cover incomplete output.
            gzip.close();
            byte[] compressed = buffer.toByteArray();
            buffer.close();
            return CommonUtils.md5Bytes(compressed);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
