/*
 * Catches uncaught exceptions on any thread and saves each crash's stack trace into a JSON array
 * kept in a private app file, before handing the crash to the previously installed handler. A
 * repeated trace only raises that record's count and timestamp and moves it to the end. A new
 * trace gets a full record with a summary line, device description and package version. After
 * saving, the handler starts a CrashReportThread and waits briefly for it to upload the file.
 * Uploads, whether from that thread or from reportEvent, first take an in-process lock and then an
 * OS file lock, build one payload from the cached array and remove the cache once it is handed
 * off.
 */
package cn.jiguang.alias.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jiguang.base.config.Clock;
import cn.jiguang.base.config.Settings;
import cn.jiguang.offlinecache.ReportCache;
import cn.jiguang.device.DeviceInfo;
import cn.jiguang.device.StringUtils;
import cn.jiguang.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileLock;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton created in the static initializer. register supplies the Context that the file reads
 * and writes go through, and installs the handler.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Text table indexed by position everywhere below, for the cache file name, the lock file
     * name, JSON keys, log tags and messages. Entries must keep their order, because each call
     * site hard-codes an index.
     */
    private static final String[] strings;

    static {
        // Twenty-nine slots, one per state from -1 through 27. Each branch of the switch writes
        // the current slot and moves state and index forward together, so slots are filled in
        // order from 0 to 28.
        String[] decoded = new String[29];
        String pending = "";
        int state = -1;
        int index = 0;
        l1: while (true) {
            char[] chars = pending.toCharArray();
            int length = chars.length;
            int pos;
            int restart;
            if (length <= 1) {
                pos = 0;
                restart = 1;
            } else {
                pos = 0;
                restart = 0;
            }
            while (true) {
                if (restart != 0) {
                    int k = pos;
                    while (true) {
                        char ch = chars[pos];
                        int m = k % 5;
                        // Each character is XORed with one of five key values, chosen by its
                        // running position modulo five.
                        chars[pos] = (char) (ch ^ (m != 0 ? m != 1 ? m != 2 ? m != 3 ? 8 : 77 : 83 : 11 : 36));
                        k++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = k;
                    restart = 0;
                    continue;
                }
                if (length <= pos) {
                    String str = new String(chars).intern();
                    switch (state) {
                        case 0:
                            decoded[index] = str;
                            pending = "";
                            state = 1;
                            index = 2;
                            break;
                        case 1:
                            decoded[index] = str;
                            pending = "";
                            state = 2;
                            index = 3;
                            break;
                        case 2:
                            decoded[index] = str;
                            pending = "";
                            state = 3;
                            index = 4;
                            break;
                        case 3:
                            decoded[index] = str;
                            pending = "";
                            state = 4;
                            index = 5;
                            break;
                        case 4:
                            decoded[index] = str;
                            pending = "";
                            state = 5;
                            index = 6;
                            break;
                        case 5:
                            decoded[index] = str;
                            pending = "";
                            state = 6;
                            index = 7;
                            break;
                        case 6:
                            decoded[index] = str;
                            pending = "";
                            state = 7;
                            index = 8;
                            break;
                        case 7:
                            decoded[index] = str;
                            pending = "";
                            state = 8;
                            index = 9;
                            break;
                        case 8:
                            decoded[index] = str;
                            pending = "";
                            state = 9;
                            index = 10;
                            break;
                        case 9:
                            decoded[index] = str;
                            pending = "";
                            state = 10;
                            index = 11;
                            break;
                        case 10:
                            decoded[index] = str;
                            pending = "";
                            state = 11;
                            index = 12;
                            break;
                        case 11:
                            decoded[index] = str;
                            pending = "";
                            state = 12;
                            index = 13;
                            break;
                        case 12:
                            decoded[index] = str;
                            pending = "";
                            state = 13;
                            index = 14;
                            break;
                        case 13:
                            decoded[index] = str;
                            index = 15;
                            pending = "";
                            state = 14;
                            break;
                        case 14:
                            decoded[index] = str;
                            index = 16;
                            state = 15;
                            pending = "";
                            break;
                        case 15:
                            decoded[index] = str;
                            index = 17;
                            state = 16;
                            pending = "";
                            break;
                        case 16:
                            decoded[index] = str;
                            index = 18;
                            state = 17;
                            pending = "";
                            break;
                        case 17:
                            decoded[index] = str;
                            index = 19;
                            state = 18;
                            pending = "";
                            break;
                        case 18:
                            decoded[index] = str;
                            index = 20;
                            state = 19;
                            pending = "";
                            break;
                        case 19:
                            decoded[index] = str;
                            index = 21;
                            state = 20;
                            pending = "";
                            break;
                        case 20:
                            decoded[index] = str;
                            index = 22;
                            state = 21;
                            pending = "";
                            break;
                        case 21:
                            decoded[index] = str;
                            index = 23;
                            state = 22;
                            pending = "";
                            break;
                        case 22:
                            decoded[index] = str;
                            index = 24;
                            state = 23;
                            pending = "";
                            break;
                        case 23:
                            decoded[index] = str;
                            index = 25;
                            state = 24;
                            pending = "";
                            break;
                        case 24:
                            decoded[index] = str;
                            index = 26;
                            state = 25;
                            pending = "";
                            break;
                        case 25:
                            decoded[index] = str;
                            index = 27;
                            state = 26;
                            pending = "";
                            break;
                        case 26:
                            decoded[index] = str;
                            index = 28;
                            state = 27;
                            pending = "";
                            break;
                        case 27:
                            // Only the last state publishes the table and creates the singleton.
                            // Both happen at the end, so the constructor and getInstance run only
                            // after every slot is set.
                            decoded[index] = str;
                            strings = decoded;
                            instance = new CrashHandler();
                            break l1;
                        default:
                            decoded[index] = str;
                            pending = "";
                            state = 0;
                            index = 1;
                            break;
                    }
                    break;
                }
                restart = 1;
            }
        }
    }

    /**
     * Declared without an initializer, so the value assigned in the static block above is kept. A
     * field initializer here would run after that block and overwrite it.
     */
    private static CrashHandler instance;

    /**
     * OS lock on the lock file, held between a true return from tryAcquireLock and the matching
     * releaseLock.
     */
    private FileLock fileLock;

    /**
     * Handler that was installed before register ran; crashes are passed on to it after they are
     * saved.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = null;

    /**
     * Starts from the persisted setting and is changed by enable and disable. When false,
     * uncaughtException skips saving and reporting and only delegates.
     */
    public boolean enabled = true;

    Context context;

    /**
     * Guards against two threads of this process reporting at once. The file lock covers other
     * processes.
     */
    private Lock lock = new ReentrantLock();

    private CrashHandler() {
        enabled = Settings.isCrashLogEnabled();
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Returns the last token of the prefixed throwable text that ends with one of
     * the known suffixes, or the whole text if there is none.
     */
    private static String summarizeThrowable(Throwable throwable, String prefix) {
        // Tokens are scanned from the last one backward. Any NullPointerException or
        // PatternSyntaxException from splitting or matching falls through to the full text, as
        // does a split that yields one token or no matching token.
        String summary = prefix + throwable.toString();
        try {
            String[] tokens = summary.split("");
            if (tokens.length > 1) {
                for (int i = tokens.length - 1; i >= 0; i--) {
                    if (tokens[i].endsWith(strings[23]) || tokens[i].endsWith(strings[22])) {
                        return tokens[i];
                    }
                }
            }
        } catch (NullPointerException ignored) {
        } catch (PatternSyntaxException ignored) {
        }
        return summary;
    }

    /**
     * Merges one crash into the cached array and returns the array to persist. A null cache starts
     * a new array. A JSONException or a missing package stops the merge, and the array is returned
     * as far as it got.
     */
    private JSONArray recordCrash(Context context, JSONArray cache, Throwable throwable, String prefix) {
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        String stackTrace = sw.toString();

        if (cache == null) {
            cache = new JSONArray();
        }

        try {
            // The offset from Clock is added to the device time for every timestamp written here.
            long timeOffset = Clock.getTimeOffset();

            int matchedIndex = 0;
            JSONObject matchedRecord = null;
            for (int i = 0; i < cache.length(); i++) {
                JSONObject record = cache.optJSONObject(i);
                if (record == null) {
                    continue;
                }
                // Records are matched on the full printed stack trace, so the same exception
                // thrown from a different call path makes a new record. A record missing the trace
                // key throws JSONException, which ends the whole merge.
                if (stackTrace.equals(record.getString(strings[9]))) {
                    matchedRecord = record;
                    matchedIndex = i;
                    // Example: a matched record with count 2 becomes 3 and gets a new timestamp.
                    int count = matchedRecord.getInt(strings[10]);
                    count++;
                    matchedRecord.put(strings[10], count);
                    long ts = System.currentTimeMillis() + timeOffset;
                    matchedRecord.put(strings[12], ts);
                    break;
                }
            }

            // Moving the match to the end keeps the array ordered by most recent occurrence. For
            // records [A, B, C] with B matched, removeRecord gives [A, C], and appending gives [A,
            // C, B].
            if (matchedRecord != null) {
                cache = removeRecord(cache, matchedIndex);
                cache.put(matchedRecord);
            } else {
                JSONObject entry = new JSONObject();
                long ts = System.currentTimeMillis() + timeOffset;
                entry.put(strings[12], ts);
                entry.put(strings[9], stackTrace);

                // Only new records get a summary line, device description and version fields;
                // repeats keep the fields they were first saved with.
                String causeLine = summarizeThrowable(throwable, prefix);
                entry.put(strings[8], causeLine);
                entry.put(strings[10], 1);
                // The device description is taken from the method's context argument, even when
                // only the stored context is non-null.
                if (this.context != null || context != null) {
                    entry.put(strings[11], DeviceInfo.describe(context));
                }

                // Version fields come from the stored context's own package. A
                // NameNotFoundException drops this new record, because the put on the array below
                // is skipped.
                if (this.context != null) {
                    PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_ACTIVITIES);
                    if (packageInfo != null) {
                        String versionName = packageInfo.versionName;
                        if (versionName == null) {
                            versionName = strings[7];
                        }
                        // versionCode is an int and is stored as its decimal text.
                        String versionCode = packageInfo.versionCode + "";
                        entry.put(strings[5], versionName);
                        entry.put(strings[6], versionCode);
                    }
                }
                cache.put(entry);
            }
        } catch (JSONException e) {
        } catch (PackageManager.NameNotFoundException e) {
        }

        return cache;
    }

    /**
     * Builds a copy without the element at index. A null array gives null, and an index outside
     * the array gives a full copy.
     */
    private static JSONArray removeRecord(JSONArray array, int index) {
        if (array == null) {
            return null;
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (i != index) {
                try {
                    result.put(array.get(i));
                } catch (JSONException e) {
                }
            }
        }
        return result;
    }

    /**
     * Only the event string also used as the payload's type value triggers a report; other
     * non-empty events are logged and ignored. A report also needs a non-null context, reporting
     * enabled in Settings and both locks free. If the locks are busy, nothing is sent and the
     * cache is left in place.
     */
    public static void reportEvent(Context context, String event, String info) {
        Logger.debug(strings[1], strings[16] + event + strings[19] + info);
        if (StringUtils.isEmpty(event)) {
            Logger.debug(strings[1], strings[18]);
            return;
        }

        if (event.equals(strings[15])) {
            CrashHandler handler = getInstance();
            if (context != null) {
                if (Settings.isReportEnabled()) {
                    if (handler.tryAcquireLock(context)) {
                        JSONObject report = buildReportPayload(context);
                        if (report != null) {
                            ReportCache.reportObject(context, report);
                            // The cache is removed as soon as reportObject returns, without
                            // waiting for a result code as CrashReportThread does.
                            deleteCrashCache(context);
                        }
                        // Released only on the branch where tryAcquireLock returned true, since
                        // unlocking a ReentrantLock the thread does not hold throws
                        // IllegalMonitorStateException.
                        handler.releaseLock();
                    } else {
                        Logger.debug(strings[1], strings[13]);
                    }
                }
            } else {
                Logger.warn(strings[1], strings[14]);
            }
        } else {
            Logger.warn(strings[1], strings[17]);
        }
    }

    /**
     * Replaces the cache file with the array's text. Context.MODE_PRIVATE overwrites any earlier
     * content rather than appending. Nothing is written for a null context, and an IOException is
     * swallowed.
     */
    private static void saveCrashCache(Context context, JSONArray array) {
        String arrayString = array.toString();
        if (arrayString != null && arrayString.length() > 0 && context != null) {
            FileOutputStream outStream = null;
            try {
                outStream = context.openFileOutput(strings[0], Context.MODE_PRIVATE);
                outStream.write(arrayString.getBytes());
                outStream.flush();
                outStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Undoes tryAcquireLock in reverse order: the file lock first, then the in-process lock. Call
     * it only after a true return from tryAcquireLock.
     */
    final void releaseLock() {
        if (fileLock != null) {
            try {
                fileLock.release();
            } catch (IOException e) {
            }
        }
        lock.unlock();
    }

    /**
     * Removes the file that saveCrashCache and loadCrashCache use. openFileOutput and
     * openFileInput keep their files under getFilesDir, so this path points at the same file.
     */
    public static void deleteCrashCache(Context context) {
        if (context == null) {
            Logger.warn(strings[1], strings[4]);
            return;
        }
        File cacheFile = new File(context.getFilesDir(), strings[0]);
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
    }

    /**
     * Returns null when there is no cache file or it yields no array, so callers send nothing. Any
     * exception while filling the object is swallowed, and the partly filled object is still
     * returned.
     */
    public static JSONObject buildReportPayload(Context context) {
        JSONObject reportBody = null;

        JSONArray crashCache = loadCrashCache(context);
        if (crashCache != null) {
            reportBody = new JSONObject();
            try {
                reportBody.put(strings[28], crashCache);
                reportBody.put(strings[24], Clock.getIdentifier());
                // The type value is the same string that reportEvent accepts as its event.
                reportBody.put(strings[25], strings[15]);
                reportBody.put(strings[27], DeviceInfo.describe(context));

                JSONObject extInfo = new JSONObject(ExtraInfoProvider.getExtraInfo(context));
                // The extra-info block is added only when it has at least one key.
                if (extInfo.length() > 0) {
                    reportBody.put(strings[26], extInfo);
                }
            } catch (Exception e) {
            }
        }
        return reportBody;
    }

    /**
     * Reads the whole file in 1024-byte chunks and parses it as one JSON array. Returns null when
     * the file is missing or empty, or when reading or parsing throws.
     */
    private static JSONArray loadCrashCache(Context context) {
        File cacheFile = new File(context.getFilesDir(), strings[0]);
        if (!cacheFile.exists()) {
            return null;
        }
        JSONArray result = null;
        FileInputStream inputStream = null;
        try {
            inputStream = context.openFileInput(strings[0]);
            byte[] buffer = new byte[1024];
            StringBuffer content = new StringBuffer();
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                content.append(new String(buffer, 0, read));
            }
            if (content.toString().length() > 0) {
                result = new JSONArray(content.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns true only when both locks are held. On any failure the in-process lock is released
     * again, so a false return leaves nothing held. Both attempts are non-blocking: contention
     * returns false rather than waiting.
     */
    final boolean tryAcquireLock(Context context) {
        if (context == null) {
            Logger.warn(strings[1], strings[21]);
            return false;
        }

        // Acquire in strict order: JVM Lock first (to prevent intra-process
        // contention), then the OS file lock (to prevent inter-process
        // contention).
        if (lock.tryLock()) {
            try {
                FileOutputStream fos = context.openFileOutput(strings[20], Context.MODE_PRIVATE);
                // FileChannel.tryLock returns null when another process holds the lock; that leads
                // to the unlock below.
                fileLock = fos.getChannel().tryLock();
                if (fileLock != null) {
                    return true;
                }
            } catch (IOException ignored) {
            }
            lock.unlock();
        }
        return false;
    }

    /**
     * Only the first call records the previous handler. A later call would otherwise find this
     * object installed and store it as its own delegate.
     */
    public final void register(Context mContext) {
        this.context = mContext;

        if (defaultHandler == null) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * The flag is persisted through Settings, so the constructor picks it up the next time the
     * class is loaded.
     */
    public final void enable(Context mContext) {
        this.context = mContext;

        if (!enabled) {
            enabled = true;
            Settings.setCrashLogEnabled(true);
        }
    }

    /**
     * Persisted the same way as enable, so crash saving stays off across restarts until enable is
     * called.
     */
    public final void disable(Context mContext) {
        this.context = mContext;

        if (enabled) {
            enabled = false;
            Settings.setCrashLogEnabled(false);
        }
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        if (!enabled) {
            Logger.debug(strings[1], strings[2]);
        } else {
            Logger.debug(strings[1], strings[3]);

            Context storageContext = this.context;

            // step 1 :load the existing cache if exist
            JSONArray crashCache = loadCrashCache(storageContext);

            // step 2 : merge records into the cache if exist
            crashCache = recordCrash(storageContext, crashCache, throwable, "");

            // step 3 : delete the old cache file
            deleteCrashCache(storageContext);

            // step 4 : save it
            saveCrashCache(storageContext, crashCache);

            // step 5 : report the crash
            CrashReportThread crashReportThread = new CrashReportThread(this);
            crashReportThread.start();
            try {
                // Waits at most two seconds for the upload, so delegation is not held up
                // indefinitely; an interrupt just ends the wait early.
                crashReportThread.join(2000L);
            } catch (InterruptedException e) {
            }
        }

        // The identity check keeps the handler from calling itself again when it is its own
        // recorded delegate.
        if (defaultHandler != this) {
            defaultHandler.uncaughtException(thread, throwable);
        }
        // Reached after delegation whenever that call returns, and passes the throwable on wrapped
        // in a RuntimeException.
        throw new RuntimeException(throwable);
    }
}
