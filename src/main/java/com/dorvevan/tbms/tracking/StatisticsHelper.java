/*
 * Thin wrappers around two analytics libraries, Statistics and AnalyticsAgent, so callers need no
 * try blocks. Methods that take a context return early when it is null, and every method prints
 * any Exception instead of throwing it. TaibaiApplication.onCreate calls init and then
 * setDebugMode, and TaibaiBaseActivity reports each resume and pause.
 */
package com.dorvevan.tbms.tracking;

import android.content.Context;

import com.sdk.analytics.AnalyticsAgent;
import com.statistic2345.log.Statistics;

public class StatisticsHelper {

    /**
     * Only Statistics is set up here, with the values 5 and 6 for its start and activate
     * intervals; AnalyticsAgent gets no setup call in this class.
     */
    public static void init(Context context) {
        if (context == null) return;
        try {
            Statistics.init(context);
            Statistics.setAppStartInterval(context, 5);
            Statistics.setAppActivateInterval(context, 6);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logEvent(Context context, String eventName) {
        if (context == null) return;
        try {
            Statistics.onEvent(context, eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both calls share one try. If AnalyticsAgent throws, Statistics keeps its earlier debug
     * setting.
     */
    public static void setDebugMode(boolean debug) {
        try {
            AnalyticsAgent.setDebugMode(debug);
            Statistics.setDebug(debug);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AnalyticsAgent is notified first. If it throws, Statistics misses this resume because both
     * calls share one try, and trackPause behaves the same way.
     */
    public static void trackResume(Context context) {
        if (context == null) return;
        try {
            AnalyticsAgent.onResume(context);
            Statistics.onResume(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackPause(Context context) {
        if (context == null) return;
        try {
            AnalyticsAgent.onPause(context);
            Statistics.onPause(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
