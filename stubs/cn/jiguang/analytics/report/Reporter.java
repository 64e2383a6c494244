// Stand-in for the analytics module's reporter, which is not part of this app: nothing to tell it on login.
package cn.jiguang.analytics.report;

import android.content.Context;

public final class Reporter {

    private Reporter() {
    }

    public static void onLogin(Context context) {
    }
}
