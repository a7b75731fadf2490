/*
 * Resolves and creates folders on disk: a fixed folder at the root of shared external storage, an
 * "update" folder inside it, and named subfolders of the app's cache. Each method creates a
 * missing folder with mkdirs but ignores its result, so a returned File may not exist, and any
 * thrown failure yields null.
 */
package com.dordenia.library.cache;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class CacheDirs {

    public static File getExternalDir() {
        try {
            File externalDir = Environment.getExternalStorageDirectory();
            File dir = new File(externalDir, "EasyKii");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        } catch (Throwable e1) {

        }
        return null;
    }

    public static File getCacheSubdir(Context context, String dirName) {
        if (context == null || TextUtils.isEmpty(dirName)) {
            return null;
        }
        try {
            File cachePath = null;
            // The external cache is tried only when storage is mounted or built in. If it is
            // unavailable or missing, the internal cache directory is used instead.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                cachePath = context.getExternalCacheDir();
            }
            if (cachePath == null || !cachePath.exists()) {
                cachePath = context.getCacheDir();
            }
            if (cachePath != null && cachePath.exists()) {
                File dir = new File(cachePath, dirName);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                return dir;
            }
        } catch (Throwable e1) {
        }
        return null;
    }

    public static File getUpdateDir() {
        // Null when the external folder could not be resolved, and then no update folder is made.
        File externalDir = getExternalDir();
        if (externalDir != null) {
            File dir = new File(externalDir, "update");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        }
        return null;
    }
}
