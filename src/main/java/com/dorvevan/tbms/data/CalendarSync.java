/*
 * Keeps the token in a static field backed by preferences. refresh first reloads the stored value,
 * then asks the server, and replaces the token only when the answer holds a non-null data.token.
 */
package com.dorvevan.tbms.data;

import android.content.Context;
import android.content.Intent;

import com.dordenia.library.app.AppInfoUtils;
import com.dordenia.library.cache.PrefsStore;
import com.dorvevan.tbms.util.JsonUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

/**
 * The daily sync with the server: it renews the token that fortune requests carry, keeps it
 * across starts and tells the app when it is done.
 */
public class CalendarSync {
    private static final String KEY_TOKEN = "sp_calendar_token_key";
    private static String token = "";

    /** The last token the server gave, or "" before the first sync. */
    public static String getToken() {
        return token;
    }

    public static void refresh(final Context context) {
        final Context app = context.getApplicationContext();
        // Reloading first means getToken returns the stored token while the request is still
        // running, even after a process restart.
        token = PrefsStore.getString(app, KEY_TOKEN, "");
        String url = "http://api.example/api/token?channel=" + AppInfoUtils.getChannel(app)
                + "&platform=android&vc=" + AppInfoUtils.getVersionCode(app) + "&app=" + AppInfoUtils.getAppName();
        OkGo.<String>get(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String newToken = JsonUtils.getString(JsonUtils.getJSONObject(new JSONObject(response.body()), "data"), "token");
                    if (newToken != null) {
                        token = newToken;
                        PrefsStore.putString(app, KEY_TOKEN, newToken);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent after every body that reaches onSuccess, even one without a token or one
                // that failed to parse.
                app.sendBroadcast(new Intent("kii_action_day_update_finished"));
            }
        });
    }
}
