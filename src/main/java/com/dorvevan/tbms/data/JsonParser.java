/*
 * Turns JSON into model objects: parseList picks the array out of the text and sends each element
 * through parseObject, which creates the class reflectively and lets its onResult read the fields.
 * Every failure along the way, from bad text to an exception inside onResult, becomes null or a
 * skipped element rather than a thrown exception.
 */
package com.dorvevan.tbms.data;

import com.dorvevan.tbms.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonParser {

    /** A new cls filled from json, or null for a null json or any failure. */
    public static <T extends JsonCallback> T parseObject(Class<T> cls, JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            // Needs a public no-argument constructor; a class without one throws here and the
            // catch turns that into null, as it does for any exception raised inside onResult.
            T item = cls.newInstance();
            item.onResult(json);
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The items of a top-level array, or of the "data" array of a document. Entries that are not
     * objects or fail to parse are skipped; empty or malformed text gives null.
     */
    public static <T extends JsonCallback> List<T> parseList(Class<T> cls, String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            String text = json.trim();
            // Only a leading bracket is taken as an array, so an object without a "data" array, or
            // with "data" holding something else, gives null here.
            JSONArray array = text.startsWith("[") ? new JSONArray(text)
                    : JsonUtils.getJSONArray(new JSONObject(text), "data");
            if (array == null) {
                return null;
            }
            List<T> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for an element that is not an object, and parseObject
                // gives null for it, so such elements drop out; an empty array yields an empty
                // list, not null.
                T item = parseObject(cls, array.optJSONObject(i));
                if (item != null) {
                    list.add(item);
                }
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }
}
