// Stand-in for the Facebook SDK's FacebookSdk: only the application context, taken from the
// running application.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new FacebookException(e.toString());
        }
    }
}
