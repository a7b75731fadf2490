/*
 * Holds a banner advertisement filled from JSON through the JsonCallback onResult hook, and opens
 * it on request. open picks exactly one route. A non-empty deep link is started directly as a view
 * intent. Otherwise the type, compared with Advert's constants, selects a web view, a view intent
 * for the url, or a download. Unlike Advert.open, nothing is logged and the deep link gets no
 * availability check. Exceptions are caught and printed rather than thrown.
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
import com.dorvevan.tbms.util.JsonUtils;
import com.dordenia.library.util.SystemUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class BannerAd implements JsonCallback, Serializable {

    private String icon;
    private String title;
    private String desc;
    private String url;
    private String type;
    private String code;
    private String deepLink;
    private String packageName;
    private String buttonText;

    public String getIcon() {
        return icon;
    }

    /**
     * A null context returns at once; an unknown type does nothing.
     */
    public void open(Context context) {
        if (context == null) return;
        try {
            // A deep link wins regardless of type. Because the branches form an else-if chain, a
            // failing deep link ends the method without trying the url.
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
                // The title is passed as null, so the web view receives only the url.
                WebViewActivity.start(context, null, url);
            } else if (Advert.TYPE_NATIVE.equals(type)) {
                try {
                    // FLAG_ACTIVITY_NEW_TASK lets this intent start from a non-activity context
                    // such as the application.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (Advert.TYPE_DOWNLOAD.equals(type)) {
                // A true result from downloadFile means the download started, so only a toast is
                // shown.
                if (SystemUtils.downloadFile(context, url, null)) {
                    Toast.makeText(context, context.getString(R.string.calendar_start_download), Toast.LENGTH_SHORT).show();
                } else {
                    // The download did not start, so the url goes to the stock browser activity by
                    // explicit class name. If that component is absent, startActivity throws and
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

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Every field is reassigned from the keys icon, title, desc, type, url, deepLink, code,
     * package and btnText. The JSON key package maps to packageName and btnText to buttonText.
     */
    @Override
    public void onResult(JSONObject json) {
        setIcon(JsonUtils.getString(json, "icon"));
        setTitle(JsonUtils.getString(json, "title"));
        setDesc(JsonUtils.getString(json, "desc"));

        setType(JsonUtils.getString(json, "type"));
        setUrl(JsonUtils.getString(json, "url"));
        setDeepLink(JsonUtils.getString(json, "deepLink"));

        setCode(JsonUtils.getString(json, "code"));
        setPackageName(JsonUtils.getString(json, "package"));
        setButtonText(JsonUtils.getString(json, "btnText"));
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

}
