/*
 * Requests a page of news over HTTP and turns the response into news items. fetchNews sends a GET
 * through OkGo to the URL from buildNewsUrl, decodes the body with ContentDecoder and hands the
 * decoded text to the callback. parseNews reads the "data" array of such text into NewsItem
 * objects. Every failure path reaches the callback as onFailure with a null argument.
 */
package com.dorvevan.tbms.data;

import android.content.Context;

import com.dorvevan.tbms.util.JsonUtils;
import com.dorvevan.tbms.model.NewsItem;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dordenia.library.app.AppInfoUtils;
import com.dordenia.library.codec.ContentDecoder;
import com.dordenia.library.util.ResourceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherNewsApi {

    /**
     * Returns null when the text is not JSON, has no "data" array or an empty one, or parsing
     * throws. Entries that parse to null are dropped, so a result can be shorter than the array.
     */
    public static ArrayList<NewsItem> parseNews(String raw) {
        try {
            JSONObject jo = new JSONObject(raw);
            JSONArray newsArray = JsonUtils.getJSONArray(jo, "data");
            if (newsArray != null && newsArray.length() > 0) {
                ArrayList<NewsItem> result = new ArrayList<>();
                for (int index = 0; index < newsArray.length(); index++) {
                    NewsItem entity = JsonParser.parseObject(NewsItem.class, JsonUtils.getJSONObject(newsArray, index));
                    if (entity != null) {
                        result.add(entity);
                    }
                }
                return result;
            }
        } catch (Exception e) {
            // 解析失败时返回 null
        }
        return null;
    }

    public static void fetchNews(Context context, int page, final NewsCallback callback) {
        // The page size is fixed at 20 here and is not a parameter of fetchNews.
        OkGo.<String>get(buildNewsUrl(context, page, 20)).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // A decode failure is reported as onFailure, the same as a transport error in
                    // onError.
                    String raw = ContentDecoder.decode(response.body());
                    // The callback may be null, in which case the result is dropped.
                    if (callback != null) {
                        callback.onSuccess(raw);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(null);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (callback != null) {
                    callback.onFailure(null);
                }
            }
        });
    }

    /**
     * page is sent as the "page" parameter. The version name goes out twice, as vn and version,
     * and wnl is always 1.
     */
    private static String buildNewsUrl(Context context, int page, int limit) {
        String channel = AppInfoUtils.getChannel(context);
        String url = "http://api.example/api/tqapi/getContentNews?page=" + String.valueOf(page) +
                "&channel=" + channel +
                "&platform=android" +
                "&vn=" + AppInfoUtils.getVersionName(context) +
                "&vc=" + AppInfoUtils.getVersionCode(context) +
                "&app=" + AppInfoUtils.getAppName() +
                "&swidth=" + ResourceUtils.getScreenWidth() +
                "&sheight=" + ResourceUtils.getScreenHeight() +
                "&wnl=" + String.valueOf(1) +
                "&version=" + AppInfoUtils.getVersionName(context) +
                "&limit=" + String.valueOf(limit);
        return url;
    }
}
