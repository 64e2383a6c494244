/*
 * Stores longs and strings for the statistics in one private preference file named after this
 * class, reached through a single shared instance. Writes use apply, so they return at once and
 * reach disk later, while reads in the same process already see the new value.
 */
package cn.jiguang.stats.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences for the page and session statistics.
 */
public final class StatsPreferences {
    private static final StatsPreferences instance = new StatsPreferences();

    private StatsPreferences() {
    }

    public static StatsPreferences getInstance() {
        return instance;
    }

    /**
     * Looked up on every call; the system returns the same cached preferences object for the same
     * name.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(StatsPreferences.class.getName(), Context.MODE_PRIVATE);
    }

    public void putLong(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).apply();
    }

    public long getLong(Context context, String key, long defaultValue) {
        return preferences(context).getLong(key, defaultValue);
    }

    public void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }
}
