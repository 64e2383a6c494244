/*
 * Lets cached report items be sent on another thread: run hands the kept context, items and SDK
 * name to ReportCache.sendCachedReports.
 */
package cn.jiguang.offlinecache;

import android.content.Context;

import org.json.JSONArray;

final class SendTask implements Runnable {
    final Context context;
    final JSONArray items;
    final String sdkName;

    SendTask(Context context, JSONArray items, String sdkName) {
        this.context = context;
        this.items = items;
        this.sdkName = sdkName;
    }

    @Override
    public final void run() {
        ReportCache.sendCachedReports(context, items, sdkName);
    }
}
