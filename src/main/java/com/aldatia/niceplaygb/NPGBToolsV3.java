package com.aldatia.niceplaygb;

import android.content.Context;

public class NPGBToolsV3 {

    /**
     * The app's string of that name, or "" when the app has none.
     */
    public static String getStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0)
            return "";
        return context.getString(id);
    }
}
