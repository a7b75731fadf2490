/*
 * Reads the app's version from the package manager and its channel from manifest meta-data,
 * falling back to an empty string, zero or the default channel when a lookup fails. The name, id,
 * log tag and log switch are fixed constants.
 */
package com.dordenia.library.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's identity for requests, cookies and logs: version from the package manager, channel
 * from the manifest's "channel" meta-data.
 */
public class AppInfoUtils {
    private static final String APP_NAME = "taibai";
    private static final String APP_ID = "com.dorvevan.tbms";
    private static final String DEFAULT_CHANNEL = "official";

    /**
     * Any failure of the lookup gives null, which getVersionName turns into an empty string and
     * getVersionCode into 0, so callers never see an exception.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all; toString lets a
            // value that the manifest returns as a number still come back as text.
            Object channel = info.metaData == null ? null : info.metaData.get("channel");
            return channel == null ? DEFAULT_CHANNEL : channel.toString();
        } catch (Exception e) {
            return DEFAULT_CHANNEL;
        }
    }

    public static String getAppName() {
        return APP_NAME;
    }

    public static String getAppId() {
        return APP_ID;
    }

    public static String getLogTag() {
        return APP_NAME;
    }

    public static boolean isLogEnabled() {
        return true;
    }
}
