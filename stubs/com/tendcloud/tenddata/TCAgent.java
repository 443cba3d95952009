/* Stand-in for the analytics agent: it only logs the events and page views. */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TCAgent {

    public static void onEvent(Context context, String eventId) {
        Log.d("TCAgent", eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d("TCAgent", eventId + ": " + label);
    }

    public static void onResume(Activity activity) {
        Log.d("TCAgent", "resume " + activity.getLocalClassName());
    }

    public static void onPause(Activity activity) {
        Log.d("TCAgent", "pause " + activity.getLocalClassName());
    }
}
