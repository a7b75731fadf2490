/*
 * Holds one advertisement read from JSON, decides whether it can be shown now, and opens it when
 * tapped. parseJson fills the fields and converts start and end from seconds to milliseconds.
 * isActive then checks the icon and that time window. open logs the ad's code as an analytics
 * event, then tries the deep link, then falls back on the type: an in-app web view, a view intent
 * for the url, or a download with browser fallbacks. BannerAd and TextualAd use the same type
 * constants.
 */
package com.dorvevan.tbms.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.activity.WebViewActivity;
import com.dorvevan.tbms.util.DateUtils;
import com.dorvevan.tbms.util.JsonUtils;
import com.dorvevan.tbms.tracking.StatisticsHelper;
import com.dordenia.library.util.SystemUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Advert implements Serializable {

    /**
     * The type values that open compares against; BannerAd.open and TextualAd.open compare against
     * them too.
     */
    public static String TYPE_NATIVE = "native";
    public static String TYPE_WEB = "web";
    public static String TYPE_DOWNLOAD = "download";

    private String type;
    private String code;
    private String icon;
    private String icon2;
    private String desc;
    private String title;
    /**
     * Milliseconds since the epoch once parseJson has run; isActive treats 0 or a negative value
     * as having no window.
     */
    private long start;
    private long end;
    private String url;
    private String deepLink;
    private String packageName;

    /**
     * Returns false for a null or empty url, when no activity resolves the view intent, or on any
     * Throwable. It returns true only after the uri has been handed to DateUtils.openUri.
     */
    private boolean tryOpenUrl(Context context, String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return false;
            }

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The availability check runs first, so a url that nothing can handle gives false
            // instead of an exception.
            if (SystemUtils.isIntentAvailable(context, intent)) {
                DateUtils.openUri(context, uri);
                return true;
            }
        } catch (Throwable ignore) {
        }
        return false;
    }



    public String getIcon() {
        return icon;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    /**
     * Returns without doing anything for a null context. Exceptions from the routing are caught
     * and printed.
     */
    public void open(Context context) {
        if (context == null) return;
        try {
            // The event is logged before routing, so it is recorded even when nothing opens or the
            // type is unknown.
            StatisticsHelper.logEvent(context, code);

            // A deep link that resolves wins over every type. If it is empty or unresolvable,
            // routing continues with the type.
            if (tryOpenUrl(context, deepLink)) {
                return;
            }

            if (TextUtils.equals(TYPE_WEB, type)) {
                WebViewActivity.start(context, getTitle(), getUrl());
                return;
            }
            if (TextUtils.equals(TYPE_NATIVE, type)) {
                // The result of tryOpenUrl is ignored, so an unresolvable url for a native ad just
                // does nothing.
                tryOpenUrl(context, getUrl());
                return;
            }
            if (TextUtils.equals(TYPE_DOWNLOAD, type)) {
                // When downloadFile reports true, the user sees a toast and no browser is tried.
                if (SystemUtils.downloadFile(context, url, null)) {
                    Toast.makeText(context, context.getString(R.string.calendar_start_download), Toast.LENGTH_SHORT).show();
                    return;
                }

                // First fallback targets the stock browser activity by explicit class name. If
                // that component is absent, startActivity throws and the catch below tries any app
                // that handles ACTION_VIEW.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    context.startActivity(intent);
                } catch (Exception e) {
                    // Second fallback: an implicit view intent. If this also throws, the stack
                    // trace is printed and open returns.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        context.startActivity(intent);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Null input leaves every field unchanged. Otherwise every field is reassigned from the keys
     * type, code, icon, icon2, title, start, end, desc, url, deepLink and package, the last going
     * to packageName.
     */
    public void parseJson(JSONObject json) {
        if (json == null) return;
        setType(JsonUtils.getString(json, "type"));
        setCode(JsonUtils.getString(json, "code"));
        setIcon(JsonUtils.getString(json, "icon"));
        setIcon2(JsonUtils.getString(json, "icon2"));
        setTitle(JsonUtils.getString(json, "title"));
        // The server sends seconds. For example, start 1700000000 is stored as 1700000000000 ms,
        // which matches System.currentTimeMillis() in isActive.
        setStart(JsonUtils.getLong(json, "start") * 1000L);
        setEnd(JsonUtils.getLong(json, "end") * 1000L);
        setDesc(JsonUtils.getString(json, "desc"));
        setUrl(JsonUtils.getString(json, "url"));
        setDeepLink(JsonUtils.getString(json, "deepLink"));
        setPackageName(JsonUtils.getString(json, "package"));
    }

    public String getTitle() {
        return title;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Active only with a non-empty icon and a window where both ends are positive and now lies
     * inside it, ends included. For example, start 1000 and end 2000 give true at 1500 and at
     * 2000, and false at 2001.
     */
    public boolean isActive() {
        if (TextUtils.isEmpty(icon)) {
            return false;
        }
        // A zero end, or a window with start after end, can never pass, so such an ad is never
        // active.
        if (start > 0 && end > 0) {
            long timestamp = System.currentTimeMillis();
            if (start <= timestamp && timestamp <= end) {
                return true;
            }
        }
        return false;
    }

    public void setIcon2(String icon2) {
        this.icon2 = icon2;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

}
