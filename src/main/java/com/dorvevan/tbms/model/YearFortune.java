/*
 * Reads a yearly fortune: TimedAd fills the range and analysis, then the title is read from the
 * same JSON and is null when absent.
 */
package com.dorvevan.tbms.model;

import com.dorvevan.tbms.util.JsonUtils;

import org.json.JSONObject;

/**
 * The year's fortune: a TimedAd with its title, such as 2024年运势.
 */
public class YearFortune extends TimedAd {
    private String title;

    @Override
    public void onResult(JSONObject json) {
        super.onResult(json);
        title = JsonUtils.getString(json, "title");
    }

    public String getTitle() {
        return title;
    }
}
