/*
 * Uploads the saved crash cache on a background thread started by CrashHandler.uncaughtException.
 * It needs the owner's stored context and both of the owner's locks. With those, it wraps the
 * payload in a one-element array and passes it to ReportCache.sendReport, with itself as the
 * callback. It then releases the locks. onResult deletes the cache file only for result code 0, so
 * after a failed send the records stay on disk for later crashes to merge into.
 */
package cn.jiguang.alias.cache;

import cn.jiguang.offlinecache.ReportCache;
import cn.jiguang.offlinecache.ReportCallback;
import cn.jiguang.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

final class CrashReportThread extends Thread implements ReportCallback {

    /**
     * Text table indexed by position for this class's log tag and messages.
     */
    private static final String[] strings;

    static {
        // Four slots, filled in order from index 0 to 3 as state moves from -1 through 2. State 2
        // writes the last slot and publishes the table.
        String[] decoded = new String[4];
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
                        chars[pos] = (char) (ch ^ (m != 0 ? m != 1 ? m != 2 ? m != 3 ? 101 : 127 : 45 : 119 : 111));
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
                    if (state != 0) {
                        if (state != 1) {
                            if (state != 2) {
                                decoded[index] = str;
                                pending = "";
                                state = 0;
                                index = 1;
                                break;
                            }
                            decoded[index] = str;
                            strings = decoded;
                            break l1;
                        }
                        decoded[index] = str;
                        pending = "";
                        state = 2;
                        index = 3;
                        break;
                    }
                    decoded[index] = str;
                    pending = "";
                    state = 1;
                    index = 2;
                    break;
                }
                restart = 1;
            }
        }
    }

    /**
     * Shares its context, locks and cache helpers with this thread.
     */
    final CrashHandler owner;

    CrashReportThread(CrashHandler crashHandler) {
        super();
        this.owner = crashHandler;
    }

    @Override
    public final void onResult(int returnCode) {
        Logger.warn(strings[0], strings[3] + returnCode);
        if (returnCode == 0) {
            CrashHandler.deleteCrashCache(owner.context);
        }
    }

    @Override
    public final void run() {
        // Without a context there is no file to read, so the thread logs and ends without touching
        // the locks.
        if (owner.context == null) {
            Logger.warn(strings[0], strings[1]);
            return;
        }

        // If another thread or process holds either lock, this upload is skipped and the cache
        // stays for a later report.
        if (owner.tryAcquireLock(owner.context)) {
            JSONObject report = CrashHandler.buildReportPayload(owner.context);
            if (report != null) {
                JSONArray array = new JSONArray();
                array.put(report);
                ReportCache.sendReport(owner.context, array, this);
            }
            // The locks are released once sendReport returns, whether or not a payload was built.
            owner.releaseLock();
        }
        else {
            Logger.debug(strings[0], strings[2]);
        }
    }

}
