/*
 * Describes an advertising text, filled from JSON through onResult, with a colour and a link
 * target that open follows. append and replace carry text strings. getColorInt turns the colour
 * string into an Android colour int, with red as the fallback. open routes a tap the same way
 * BannerAd.open does: deep link first, then a web view, a view intent or a download, chosen by
 * type.
 */
package com.dorvevan.tbms.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.activity.WebViewActivity;
import com.dorvevan.tbms.data.JsonCallback;
import com.dorvevan.tbms.util.JsonUtils;
import com.dordenia.library.util.SystemUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class TextualAd implements JsonCallback, Serializable {

    private String append;
    private String replace;
    private String color;
    private String type;
    private String url;
    private String deepLink;
    private String code;

    public String getAppend() {
        return append;
    }

    /**
     * A null context returns at once. Exceptions are caught and printed, and an unknown type does
     * nothing.
     */
    public void open(Context context) {
        if (context == null) return;
        try {
            // A non-empty deep link wins regardless of type. If starting it throws, the url is not
            // tried, because the branches form an else-if chain.
            if (!TextUtils.isEmpty(getDeepLink())) {
                try {
                    Uri uri = Uri.parse(getDeepLink());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (Advert.TYPE_WEB.equals(type)) {
                // The title is null, so the web view receives only the url.
                WebViewActivity.start(context, null, url);
            } else if (Advert.TYPE_NATIVE.equals(type)) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (Advert.TYPE_DOWNLOAD.equals(type)) {
                // When downloadFile reports true, the user sees only a toast.
                if (SystemUtils.downloadFile(context, url, null)) {
                    Toast.makeText(context, context.getString(R.string.calendar_start_download), Toast.LENGTH_SHORT).show();
                } else {
                    // The download did not start, so the url goes to the stock browser activity by
                    // explicit class name. If that component is missing, startActivity throws and
                    // the nested catch tries any ACTION_VIEW handler.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");

                        context.startActivity(intent);
                    } catch (Exception e) {
                        // Last fallback: an implicit view intent. A failure here is only printed.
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
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAppend(String append) {
        this.append = append;
    }

    /**
     * Every field is reassigned from the keys append, replace, color, type, url, deepLink and
     * code, so a reused instance keeps nothing from earlier JSON.
     */
    @Override
    public void onResult(JSONObject json) {
        setAppend(JsonUtils.getString(json, "append"));
        setReplace(JsonUtils.getString(json, "replace"));

        setColor(JsonUtils.getString(json, "color"));
        setType(JsonUtils.getString(json, "type"));

        setUrl(JsonUtils.getString(json, "url"));
        setDeepLink(JsonUtils.getString(json, "deepLink"));
        setCode(JsonUtils.getString(json, "code"));
    }

    public String getReplace() {
        return replace;
    }

    public void setReplace(String replace) {
        this.replace = replace;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Returns Color.RED for a null or empty string and for any text Color.parseColor rejects. For
     * example, "#00FF00" gives 0xFF00FF00, while "00FF00" without the leading # falls back to red.
     */
    public int getColorInt() {
        if (TextUtils.isEmpty(color)) {
            return Color.RED;
        }
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
        }
        return Color.RED;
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

    public void setCode(String code) {
        this.code = code;
    }

}
