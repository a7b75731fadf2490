/*
 * Wraps org.json's opt methods behind null checks on both the object and the key, so models such
 * as UpdateInfo and PeriodFortune can read every field without try blocks.
 */
package com.dorvevan.tbms.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Null-safe JSON reads that never throw: a missing key, a JSON null or a null object gives null,
 * 0 or false. Numbers are read as their text by getString, and numeric text is read by getInt and
 * getLong.
 */
public class JsonUtils {

    public static String getString(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null, so opt below always returns an
        // object to call toString on.
        if (json == null || key == null || json.isNull(key)) {
            return null;
        }
        return json.opt(key).toString();
    }

    public static int getInt(JSONObject json, String key) {
        // optInt gives 0 for a missing key or for text that is not a number.
        return json == null || key == null ? 0 : json.optInt(key);
    }

    public static long getLong(JSONObject json, String key) {
        return json == null || key == null ? 0 : json.optLong(key);
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return json != null && key != null && json.optBoolean(key);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json == null || key == null ? null : json.optJSONObject(key);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return json == null || key == null ? null : json.optJSONArray(key);
    }

    /** Each element as text; a null array gives an empty list. */
    public static ArrayList<String> toStringList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        // The null check sits in the loop condition, so a null array ends the loop at once.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
