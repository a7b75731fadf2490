/*
 * Parses a list of selectable adverts from JSON. Each one extends Advert with a selection window,
 * a display duration, a position string and a priority, and every entry is stamped with the
 * list-wide width and height. parseList reads the outer object, parseArray walks the data array,
 * and parse builds each item. Items sort by priority, highest first.
 */
package com.dorvevan.tbms.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dorvevan.tbms.util.JsonUtils;
import com.dorvevan.tbms.util.NumberParser;

public class SelectAd extends Advert implements Comparable {
    private long startSelect;
    private long endSelect;
    private long duration;
    private String pos;
    private int priority;

    private int width;
    private int height;

    /**
     * Returns null for a null or empty array, or on any exception. Entries whose parse returns
     * null are skipped, so the list can be shorter than the array.
     */
    public static List<SelectAd> parseArray(JSONArray ja, int width, int height) {
        try {
            if (ja == null || ja.length() <= 0) {
                return null;
            }

            List<SelectAd> l = new ArrayList<>();
            SelectAd selectAd;
            for (int i = 0; i < ja.length(); i++) {
                selectAd = parse(JsonUtils.getJSONObject(ja, i));
                if (selectAd != null) {
                    selectAd.setWidth(width);
                    selectAd.setHeight(height);
                    l.add(selectAd);
                }
            }

            return l;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Advert.parseJson fills the shared fields first. The three times are given in seconds and
     * stored in milliseconds, so a duration of 5 becomes 5000.
     */
    public static SelectAd parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        try {
            SelectAd selectAd = new SelectAd();
            selectAd.parseJson(json);
            selectAd.setStartSelect(JsonUtils.getLong(json, "startSelect") * 1000L);
            selectAd.setEndSelect(JsonUtils.getLong(json, "endSelect") * 1000L);
            selectAd.setDuration(JsonUtils.getLong(json, "duration")  * 1000L);
            selectAd.setPos(JsonUtils.getString(json, "pos"));
            selectAd.setPriority(JsonUtils.getInt(json, "priority"));

            return selectAd;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Reads width and height as strings, defaulting to 0 when they cannot be parsed, then hands
     * the "data" array to parseArray. Empty or malformed text gives null.
     */
    public static List<SelectAd> parseList(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            int width = NumberParser.parseInt(JsonUtils.getString(json, "width"), 0);
            int height = NumberParser.parseInt(JsonUtils.getString(json, "height"), 0);
            JSONArray ja = JsonUtils.getJSONArray(json, "data");
            return parseArray(ja, width, height);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Subtracts this priority from the other's, so higher priority sorts first: this 5 against
     * other 2 gives -3.
     */
    public int comparePriority(SelectAd another) {
        int priority = another.getPriority();
        return priority - getPriority();
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setEndSelect(long endSelect) {
        this.endSelect = endSelect;
    }

    @Override
    public int compareTo(final Object another) {
        // Casts without a check; a non-SelectAd argument throws ClassCastException.
        return comparePriority((SelectAd) another);
    }

    public void setStartSelect(long startSelect) {
        this.startSelect = startSelect;
    }

    public String getPos() {
        return pos;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getPriority() {
        return priority;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }
}
