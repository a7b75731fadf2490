/*
 * Holds one advertisement entry filled from JSON through onResult, and acts on a user tap through
 * handleClick. A tap is first logged by code and then tried as a deep link. If that fails, it is
 * routed by type: web items open in WebViewActivity, native items send their url through the same
 * deep-link check, and download items start a file download with a browser fallback. Items sort
 * ascending by pos, so the default -1 places unpositioned items first.
 */
package com.dorvevan.tbms.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.activity.WebViewActivity;
import com.dorvevan.tbms.data.JsonCallback;
import com.dorvevan.tbms.util.DateUtils;
import com.dorvevan.tbms.util.JsonUtils;
import com.dorvevan.tbms.util.NumberParser;
import com.dorvevan.tbms.tracking.StatisticsHelper;
import com.dordenia.library.util.SystemUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class AdItem implements JsonCallback, Serializable, Comparable {
    private String id;
    private String name;
    private String url;
    private String iconUrl;
    private String type;
    private String category;
    private String code;
    private long start;
    private long end;
    /**
     * Kept at -1 when the JSON gives no parsable pos, so such items sort before positioned ones.
     */
    private int pos = -1;
    private String deepLink;

    /**
     * Returns true only when the URL is non-empty, an ACTION_VIEW intent for it passes
     * SystemUtils.isIntentAvailable, and DateUtils.openUri is reached. Any throwable yields false,
     * so callers fall through to their other handling.
     */
    private boolean tryOpenDeepLink(Context context, String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return false;
            }

            Uri linkUri = Uri.parse(url);
            Intent linkIntent = new Intent(Intent.ACTION_VIEW, linkUri);
            linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (SystemUtils.isIntentAvailable(context, linkIntent)){
                DateUtils.openUri(context, linkUri);
                return true;
            }
        } catch (Throwable ignore) {}

        return false;
    }

    /**
     * Reads the "ver" string from a JSON text; empty or malformed input gives null.
     */
    public static String parseVersion(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            return JsonUtils.getString(json, "ver");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Orders by pos ascending: pos 2 against 5 gives -1, and equal positions give 0. A null other
     * throws inside the try and yields 1, ranking this item after it.
     */
    public int compareItems(AdItem other) {
        try {
            int myPos = getPos();
            int otherPos = other.getPos();
            if (myPos < otherPos) {
                return -1;
            } else if (myPos == otherPos) {
                return 0;
            } else {
                return 1;
            }
        } catch (Exception e) {
            return 1;
        }
    }

    public String getCategory() {
        return category;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setStart(long start) {
        this.start = start;
    }

    /**
     * Runs the click chain. Only an exception in this first block returns early, while a download
     * that reports failure falls through to the browser fallback below.
     */
    public void handleClick(Context context) {
        try {
            // 点击统计
            StatisticsHelper.logEvent(context, code);

            // 尝试通过DeepLink打开第三方应用
            boolean handledByDeepLink = tryOpenDeepLink(context, deepLink);
            // A successful deep link ends handling, so type is never consulted in that case.
            if (handledByDeepLink) {
                return;
            }

            // 跳转广告链接URL
            if (TextUtils.equals("web", type)) {
                WebViewActivity.start(context, getName(), getUrl());
                return;
            }

            // For native items the url itself is treated as a deep link, and a failure is silent.
            if (TextUtils.equals("native", type)) {
                tryOpenDeepLink(context, getUrl());
                return;
            }

            // Types other than web, native and download, including null, do nothing beyond the
            // logged event.
            if (!TextUtils.equals("download", type)) {
                return;
            }

            // 下载文件URL
            boolean result = SystemUtils.downloadFile(context, url, null);
            // On true the user is told the download started. On false, execution leaves the try
            // and reaches the browser fallback.
            if (result) {
                Toast.makeText(context, context.getString(R.string.calendar_start_download), Toast.LENGTH_SHORT).show();
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // 下载失败时交给浏览器打开
        try {
            // First targets the named stock browser component. If that activity is absent,
            // startActivity throws and the catch retries with a plain implicit ACTION_VIEW intent.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            String packageName = "com.android.browser";
            String className = "com.android.browser.BrowserActivity";
            intent.setClassName(packageName, className);
            context.startActivity(intent);
        } catch (Exception e) {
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

    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public void onResult(JSONObject json) {
        setId(JsonUtils.getString(json, "id"));
        setType(JsonUtils.getString(json, "type"));
        setName(JsonUtils.getString(json, "name"));
        setUrl(JsonUtils.getString(json, "url"));
        setIconUrl(JsonUtils.getString(json, "iconUrl"));
        setDeepLink(JsonUtils.getString(json, "deepLink"));
        setCode(JsonUtils.getString(json, "code"));
        setCategory(JsonUtils.getString(json, "category"));
        // Times arrive in seconds and are stored in milliseconds, so 1500 becomes 1500000.
        setStart(JsonUtils.getLong(json, "start") * 1000L);
        setEnd(JsonUtils.getLong(json, "end") * 1000L);
        // pos comes as a string; unparsable or missing values fall back to -1.
        setPos(NumberParser.parseInt(JsonUtils.getString(json, "pos"), -1));
    }

    public String getName() {
        return name;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getPos() {
        return pos;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int compareTo(final Object another) {
        // Casts without a check, so comparing with a non-AdItem throws ClassCastException outside
        // compareItems' catch.
        return compareItems((AdItem) another);
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDeepLink(final String deepLink) {
        this.deepLink = deepLink;
    }
}
