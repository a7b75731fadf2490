/* Stand-in for the proprietary statistics SDK, which no registry serves: logs what it is given. */
package com.statistic2345.log;

import android.content.Context;
import android.util.Log;

public class Statistics {
    private static final String TAG = "Statistics";

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void setAppStartInterval(Context context, int interval) {
        Log.d(TAG, "appStartInterval " + interval);
    }

    public static void setAppActivateInterval(Context context, int interval) {
        Log.d(TAG, "appActivateInterval " + interval);
    }

    public static void onEvent(Context context, String event) {
        Log.d(TAG, "event " + event);
    }

    public static void setDebug(boolean debug) {
        Log.d(TAG, "debug " + debug);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }
}
