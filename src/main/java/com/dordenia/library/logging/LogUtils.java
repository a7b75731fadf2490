/*
 * Writes error-level Android log lines, only when logging was enabled at class load, with a tag
 * prefix and the calling thread's name and id.
 */
package com.dordenia.library.logging;

import android.util.Log;

import com.dordenia.library.app.AppInfoUtils;

public class LogUtils {

    /**
     * Both values are read once, at class load. Later changes in AppInfoUtils do not reach logError.
     */
    private static final String TAG = AppInfoUtils.getLogTag();

    private static final boolean ENABLED = isEnabled();

    private static String buildTag(String msg) {
        // E.g. with log tag "App", buildTag("Net") gives "App[Net]".
        return TAG + "[" + msg + "]";
    }

    private static String buildMessage(String msg) {
        Thread current = Thread.currentThread();
        // Produces a prefix like "[main(1)] -->".
        String threadName = "[" + current.getName() + "(" + current.getId() + ")] -->";
        return threadName + msg;
    }

    public static void logError(String tag, String msg) {
        if(ENABLED) {
            Log.e(buildTag(tag), buildMessage(msg));
        }
    }

    public static boolean isEnabled() {
        return AppInfoUtils.isLogEnabled();
    }
}
