/*
 * Stores strings on disk by key through one lazily opened DiskLruCache under the "tinyString"
 * cache subfolder. The static getString and writeEntry get the shared instance and delegate to the
 * private readEntry and writeEntry, which move text through readStream and writeStream. Failures
 * are swallowed, so callers see only null or a skipped write.
 */
package com.dordenia.library.cache;

import android.content.Context;
import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;
import com.dordenia.library.app.AppInfoUtils;
import com.dordenia.library.util.SystemUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DiskCache {
    private static DiskCache instance;
    private DiskLruCache diskCache;

    private DiskCache(Context context) {
        try {
            // Create diskCache instance.
            diskCache = DiskLruCache.open(
                CacheDirs.getCacheSubdir(context, "tinyString"),
                    AppInfoUtils.getVersionCode(context), 1, 8 * 1024 * 1024);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static DiskCache getInstance(Context context) {
        // An instance whose open failed counts as closed, so the next call builds a new one and
        // tries opening again.
        if (instance == null || instance.isClosed()) {
            synchronized (DiskCache.class) {
                if (instance == null || instance.isClosed()) {
                    instance = new DiskCache(context);
                }
            }
        }
        return instance;
    }

    public static String getString(Context context, String key) {
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                DiskCache diskCache = getInstance(context);
                return diskCache.readEntry(key);
            } catch (Exception ex) {
                return null;
            }
        }
        return null;
    }

    private String readStream(InputStream in) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder builder = new StringBuilder();
        try {
            String line = null;
            // readLine strips line endings and each line gets "\n" back. Stored text therefore
            // comes out ending with a newline and with "\r\n" turned into "\n", e.g. "a\r\nb"
            // reads as "a\nb\n".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            SystemUtils.closeQuietly(reader);
            SystemUtils.closeQuietly(in);
        }
        return builder.toString();
    }

    private String readEntry(String key) {
        if (TextUtils.isEmpty(key) || diskCache == null) {
            return null;
        }
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = diskCache.get(key);
            if (snapshot == null) {
                return null;
            }
            InputStream in = snapshot.getInputStream(0);
            if (in == null) {
                return null;
            }
            String jsonString = readStream(in);
            return jsonString;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The snapshot is closed here, after readStream has already closed its stream.
            SystemUtils.closeQuietly(snapshot);
        }
        return null;
    }

    public static void writeEntry(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        try {
            DiskCache diskCache = getInstance(context);
            diskCache.writeEntry(key, value);
        } catch (Exception ex) {
        }
    }

    private void writeEntry(String key, String value) {
        if (diskCache == null) {
            return;
        }
        // Empty values are never stored, so a key cannot be cleared by writing "".
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        DiskLruCache.Editor edit = null;
        try {
            // edit returns null while another edit of the same key is open. writeStream then
            // reports false and nothing is written.
            edit = diskCache.edit(key);
            if (writeStream(value, edit)) {
                edit.commit();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when writing or committing failed. Aborting ends the edit so a later edit of the
        // key can proceed.
        if (edit != null) {
            try {
                edit.abort();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isClosed() {
        return diskCache == null;
    }

    private boolean writeStream(String response, DiskLruCache.Editor edit) {
        if (TextUtils.isEmpty(response) || edit == null) {
            return false;
        }
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedOutputStream = new BufferedOutputStream(edit.newOutputStream(0), 8192);
            // getBytes uses the platform default charset, the same one InputStreamReader uses when
            // the text is read back.
            byte[] devicesBytes = response.getBytes();
            bufferedOutputStream.write(devicesBytes);
        } catch (IOException e) {
            return false;
        } finally {
            SystemUtils.closeQuietly(bufferedOutputStream);
        }
        return true;
    }
}
