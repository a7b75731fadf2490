/*
 * Keeps one DisplayMetrics object set by init and reads density, width and height from it, falling
 * back to the system resources while init has not run.
 */
package com.dordenia.library.base;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen metrics, taken from the application in BaseApplication.onCreate and from the system
 * resources until then, so they are never 0.
 */
public class DisplayInfo {
    /**
     * Null until init; every getter goes through getMetrics, never this field directly.
     */
    private static DisplayMetrics metrics;

    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    private static DisplayMetrics getMetrics() {
        return metrics != null ? metrics : Resources.getSystem().getDisplayMetrics();
    }

    public static float getDensity() {
        return getMetrics().density;
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }
}
