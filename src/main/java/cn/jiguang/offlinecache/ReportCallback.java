package cn.jiguang.offlinecache;

/**
 * Told the result of ReportCache.sendReport: 0 when the server took the report, -1 otherwise.
 */
public interface ReportCallback {
    void onResult(int result);
}
