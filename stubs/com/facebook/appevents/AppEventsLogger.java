/* Stand-in for the app event logger (analytics): it only logs the events. */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    /**
     * The context is ignored, unlike Facebook's SDK.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.d("AppEventsLogger", eventName + " " + valueToSum);
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.d("AppEventsLogger", "purchase " + amount + " " + currency);
    }
}
