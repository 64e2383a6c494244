// Stand-in for the Facebook SDK's app-event logger: no Facebook service can be reached here, so
// each event is written to the log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName) {
        // The SDK passes no value here, but this stub logs a valueToSum of 0.
        logEvent(eventName, 0, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        logEvent(eventName, 0, parameters);
    }

    public void logEvent(String eventName, double valueToSum) {
        logEvent(eventName, valueToSum, null);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, packageName + " " + eventName + " " + valueToSum + " " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i(TAG, packageName + " purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
