/*
 * Runs one sync in two steps. It asks for the ads and keeps the body only when SelectAd can parse
 * it, then always asks for the tools with the cached tools version. finish sends the refresh
 * broadcast when either step saved something, and reports only the ads result to the callback.
 */
package com.dorvevan.tbms.data;

import android.content.Context;
import android.content.Intent;

import com.dordenia.library.cache.DiskCache;
import com.dorvevan.tbms.model.SelectAd;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

import java.util.List;

/**
 * Syncs the home screen's picture ads and tools from the server into the caches that the screen
 * reads, then tells it to refresh with kii_action_refresh_main_view.
 */
public class AdManager {
    private static final String KEY_PICTURE_ADS = "lru_key_picture_ads";

    /** The cached picture ads, or null before the first sync. */
    public static List<SelectAd> getPictureAdvers(Context context) {
        return SelectAd.parseList(DiskCache.getString(context, KEY_PICTURE_ADS));
    }

    /** Fetches the ads, then the tools; the callback hears how the ads went. */
    public static void fetchAdver(Context context, final NewsCallback callback) {
        // The application context is kept, so the request callbacks hold no screen.
        final Context app = context.getApplicationContext();
        OkGo.<String>get("http://api.example/api/ads").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // An unparsable body counts as no ads and leaves the cached ones in place.
                String ads = SelectAd.parseList(response.body()) != null ? response.body() : null;
                if (ads != null) {
                    DiskCache.writeEntry(app, KEY_PICTURE_ADS, ads);
                }
                // The tools are fetched even when the ads request failed.
                fetchTools(app, ads, callback);
            }

            @Override
            public void onError(Response<String> response) {
                fetchTools(app, null, callback);
            }
        });
    }

    /** savedAds is the ads document this sync saved, or null. */
    private static void fetchTools(final Context app, final String savedAds, final NewsCallback callback) {
        // checkVersion runs before the version is read, so the request carries whatever version it
        // leaves.
        MainToolsCache.checkVersion(app);
        String url = "http://api.example/api/tools?ver=" + MainToolsCache.getCachedToolsVersion(app);
        OkGo.<String>get(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                boolean toolsSaved = false;
                try {
                    toolsSaved = MainToolsCache.saveToolsFromJson(app, new JSONObject(response.body()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish(app, toolsSaved, savedAds, callback);
            }

            @Override
            public void onError(Response<String> response) {
                finish(app, false, savedAds, callback);
            }
        });
    }

    private static void finish(Context app, boolean toolsSaved, String savedAds, NewsCallback callback) {
        // Saved tools alone still refresh the screen, but the callback then hears onFailure
        // because no ads were saved; saved ads give onSuccess with the raw body.
        if (toolsSaved || savedAds != null) {
            app.sendBroadcast(new Intent("kii_action_refresh_main_view"));
        }
        if (callback != null) {
            if (savedAds != null) {
                callback.onSuccess(savedAds);
            } else {
                callback.onFailure(null);
            }
        }
    }
}
