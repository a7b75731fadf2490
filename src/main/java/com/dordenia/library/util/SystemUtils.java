/*
 * Static Android helpers for URL checks, APK install and download, clipboard, quiet closing,
 * reading raw resources as text, network state, intent resolution and the soft keyboard. Most
 * methods catch exceptions and fall back to false, -1, null or doing nothing instead of
 * propagating. downloadFile relies on isUrlDownloading to skip enqueuing a URL that
 * DownloadManager already lists. closeQuietly serves readStream, readRawResource and Md5Utils's
 * file hashing inside finally blocks.
 */
package com.dordenia.library.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 文件说明：系统 实现工具类
 */
public class SystemUtils {
    /**
     * 是否是合法的http url
     */
    public static boolean isHttpUrl(String url) {
        return (url != null) && (url.startsWith("http:") || url.startsWith("https:"));
    }

    /**
     * 是否**不是**合法的http url
     */
    public static boolean isNotHttpUrl(String url) {
        return !isHttpUrl(url);
    }

    /**
     * 安装app
     */
    public static void installApk(Context context, File apkFile) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            // NEW_TASK is required when context is not an Activity. Without it startActivity
            // throws, and the catch below would swallow the failure.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void copyToClipboard(Context context, String msg) {
        if(TextUtils.isEmpty(msg)) {
            return;
        }

        // The clipboard service is cast to the deprecated text ClipboardManager. Null or empty
        // text, or a null service, leaves the clipboard unchanged.
        @SuppressWarnings("deprecation")
        ClipboardManager copyService = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        if(copyService != null) {
            copyService.setText(msg);
        }
    }

    public static void closeCursor(Cursor cursor) {
        if(cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭
     *
     * @param closeable 关闭的对象
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Close failures are printed and swallowed, so this can run in a finally block
                // without replacing the caller's result or earlier exception.
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static String readStream(InputStream inStream) {
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            inputStreamReader = new InputStreamReader(inStream);
            reader = new BufferedReader(inputStreamReader);
            // readLine strips line terminators and lines are appended without separators, so
            // "a\nb" comes back as "ab". Any read error returns null.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
        } finally {
            // reader wraps inputStreamReader, so closing it already closes the inner reader and
            // the stream; the second close is then a no-op.
            SystemUtils.closeQuietly(reader);
            SystemUtils.closeQuietly(inputStreamReader);
        }
        return null;
    }

    public static String readRawResource(Context context, int rawId) {
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(rawId);
            return SystemUtils.readStream(is);
        } catch (Exception e) {
            return null;
        } finally {
            // Closing again after readStream is harmless. closeQuietly also accepts the null left
            // when openRawResource throws.
            closeQuietly(is);
        }
    }

    public static boolean isUrlDownloading(DownloadManager downloadManager, String url) {
        if(downloadManager == null || TextUtils.isEmpty(url)) {
            return false;
        }
        // An empty Query matches every download the manager lists, so the loop scans all of them.
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor cursor = downloadManager.query(query);
        if(cursor == null) {
            return false;
        }
        while(cursor.moveToNext()) {
            String cursorUrl = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // Any status other than failed counts, including pending, running, paused and
            // successful, so a finished download of the same URL also blocks a new one. The cursor
            // is closed on both exits.
            if(url.equals(cursorUrl) && (DownloadManager.STATUS_FAILED != status)) {
                closeCursor(cursor);
                return true;
            }
        }

        closeCursor(cursor);
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivity == null) {
                return false;
            } else {
                // getActiveNetworkInfo returns null when there is no default network. An
                // exception, for example from a null context, also leaves the result false.
                NetworkInfo ni = connectivity.getActiveNetworkInfo();
                if (ni != null && ni.isAvailable()) {
                    isAvailable = true;
                }
            }
        } catch (Exception ignored) {

        }
        return isAvailable;
    }

    /**
     * 判断是否是wifi网络
     *
     * @param context 上下文
     * @return 是否是wifi网络
     */
    public static boolean isWifi(Context context) {
        return getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 判断是否是2G,3G,4G网络
     *
     * @param context 上下文
     * @return 是否是移动网络
     */
    public static boolean isMobile(Context context) {
        return getNetworkType(context) == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 获取网络状态,具体是多少Type请参照:
     * android.net.ConnectivityManager.TYPE_MOBILE, TYPE_WIFI, TYPE_WIMAX,
     * TYPE_ETHERNET, TYPE_BLUETOOTH or other. default return -1
     *
     * @param context 上下文
     * @return 网络状态
     */
    public static int getNetworkType(Context context) {
        // -1 means unknown: no connectivity service, no active or available network, or an
        // exception. In that case isWifi and isMobile both return false.
        int netType = -1;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return netType;
            }
            NetworkInfo ni = connectivity.getActiveNetworkInfo();
            if (ni != null && ni.isAvailable()) {
                netType = ni.getType();
            }
        } catch (Exception ignored) {
        }
        return netType;
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
            // Only NullPointerException is caught, for example from a null context; other
            // exceptions propagate to the caller.
            return !list.isEmpty();
        } catch (NullPointerException ignored) {

        }
        return false;
    }

    public static boolean downloadFile(Context context, String url, String mimeType) {
        if(context == null || TextUtils.isEmpty(url)) {
            return false;
        }

        boolean result = false;
        try {
            final DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
            if(manager == null) {
                return false;
            }

            // prepare the DownloadManager options
            final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if(!dir.exists()) {
                dir.mkdirs();
            }

            String filename = url.substring(url.lastIndexOf("/") + 1);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // A URL ending in ".apk" overrides the caller's mimeType; otherwise a null mimeType
            // leaves the type unset.
            if(url.endsWith(".apk")) {
                mimeType = "application/vnd.android.package-archive";
                request.setMimeType(mimeType);
            }else if(mimeType != null) {
                request.setMimeType(mimeType);
            }

            // enqueue only if this url is not already in the download list
            if(!isUrlDownloading(manager, url)) {
                manager.enqueue(request);
            }else {
                // A URL already listed still returns true; the user sees a toast instead of a
                // second download.
                Toast.makeText(context, "已加入下载队列", Toast.LENGTH_SHORT).show();
            }

            result = true;
        }catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 隐藏软键盘
     *
     * @param context 上下文
     * @param view    焦点view
     */
    public static void hideSoftInput(Context context, View view) {
        if ((context == null) || (view == null)) {
            return;
        }
        try {
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding goes through the view's window token, and any failure, such as a null
            // service, is ignored.
            im.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * 显示软键盘
     *
     * @param context 上下文
     * @param view    焦点view
     */
    public static void showSoftInput(Context context, View view) {
        if ((context == null) || (view == null)) {
            return;
        }
        try {
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 requests the keyboard without the implicit or forced options; failures are
            // ignored.
            im.showSoftInput(view, 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Android ID(Android 设备第一次启动时产生和存储的64bit的一个数)
     */
    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
