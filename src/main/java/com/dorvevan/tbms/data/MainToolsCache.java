/*
 * Keeps the main screen's tool list as raw JSON on disk and its version string in preferences,
 * both under the key "lru_key_main_tools". Saving writes the content first and then the version.
 * checkVersion compares the version parsed from the disk copy with the stored one, and sets the
 * stored one to "0.0" when they differ or the disk copy yields none. loadTools and filterByKind
 * turn the disk copy into items and narrow them by category.
 */
package com.dorvevan.tbms.data;

import android.content.Context;
import android.text.TextUtils;

import com.dorvevan.tbms.util.JsonUtils;
import com.dorvevan.tbms.model.AdItem;
import com.dordenia.library.cache.DiskCache;
import com.dordenia.library.cache.PrefsStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 主界面中的常用工具类
 */
public class MainToolsCache {

    /**
     * 取出保存的工具列表版本号
     */
    public static String getCachedToolsVersion(Context context) {
        return PrefsStore.getString(context, "lru_key_main_tools", "");
    }

    /**
     * 按分类筛选工具列表
     */
    public static List<AdItem> filterByKind(List<AdItem> tools, String kind) {
        // Returns null for a null or empty list or an empty kind, but an empty list when nothing
        // matches. Categories must equal kind exactly, and items with no category are skipped.
        if (tools == null || tools.size() <= 0 || TextUtils.isEmpty(kind)) {
            return null;
        }

        List<AdItem> result = new ArrayList<AdItem>();
        for (AdItem toolItem : tools) {
            if (toolItem.getCategory() == null) {
                continue;
            }
            if (!toolItem.getCategory().equals(kind)) {
                continue;
            }
            result.add(toolItem);
        }
        return result;
    }

    /**
     * 将工具列表的原始数据写入到本地, 并保存version
     */
    public static void saveTools(Context context, String content, String version) {
        DiskCache.writeEntry(context, "lru_key_main_tools", content);
        PrefsStore.putString(context, "lru_key_main_tools", version);
    }

    public static boolean saveToolsFromJson(Context context, JSONObject jsonObject) {
        boolean result = false;
        if (context != null && jsonObject != null) {
            String version = JsonUtils.getString(jsonObject, "ver");
            // Nothing is saved without a non-empty "ver" field, and the method then returns false.
            if (!TextUtils.isEmpty(version)) {
                saveTools(context, jsonObject.toString(), version);
                result = true;
            }
        }
        return result;
    }


    /**
     * 将版本号清零
     */
    public static void resetVersion(Context context) {
        PrefsStore.putString(context, "lru_key_main_tools", "0.0");
    }

    /**
     * 从disk中读取工具列表数据
     */
    public static List<AdItem> loadTools(Context context) {
        return JsonParser.parseList(AdItem.class, readToolsRaw(context));
    }

    /**
     * 检查本地数据的版本号与保存的版本号是否一致, 不一致时将版本号清零
     */
    public static void checkVersion(Context context) {
        String json = readToolsRaw(context);
        String diskVersion = AdItem.parseVersion(json);
        String memVersion = getCachedToolsVersion(context);
        if (TextUtils.isEmpty(diskVersion) || !diskVersion.equals(memVersion)) {
            resetVersion(context);
        }
    }

    private static String readToolsRaw(Context context) {
        return DiskCache.getString(context, "lru_key_main_tools");
    }
}
