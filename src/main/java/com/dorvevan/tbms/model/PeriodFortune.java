/*
 * Fills a weekly fortune from JSON: TimedAd's onResult reads the shared range and analysis first,
 * then this class reads its own keys from the same object. Each area and the banner are nested
 * objects parsed through JsonParser, so a missing or malformed one leaves only that field null
 * while the rest still fills.
 */
package com.dorvevan.tbms.model;

import com.dorvevan.tbms.data.JsonParser;
import com.dorvevan.tbms.util.JsonUtils;

import org.json.JSONObject;

import java.util.Calendar;

/**
 * One period's (a week's) fortune: its range and overall analysis as a TimedAd, the score, the
 * lucky number, colour and day, the four areas (love 1, work 2, money 3, health 4) and a banner.
 */
public class PeriodFortune extends TimedAd {
    /**
     * Read with getInt, so a missing or non-numeric score is 0.
     */
    private int totalIndex;
    /**
     * The lucky values are kept as text, exactly as the server sends them.
     */
    private String luckyNum;
    private String luckyColor;
    private String luckyDay;
    private GradeAnalysis love;
    private GradeAnalysis work;
    private GradeAnalysis money;
    private GradeAnalysis health;
    private BannerAd teletextAd;

    @Override
    public void onResult(JSONObject json) {
        // Lets TimedAd read the range and analysis from the same object before the fields below
        // are read.
        super.onResult(json);
        totalIndex = JsonUtils.getInt(json, "totalIndex");
        luckyNum = JsonUtils.getString(json, "luckyNum");
        luckyColor = JsonUtils.getString(json, "luckyColor");
        luckyDay = JsonUtils.getString(json, "luckyDay");
        love = area(json, "love", 1);
        work = area(json, "work", 2);
        money = area(json, "money", 3);
        health = area(json, "health", 4);
        teletextAd = JsonParser.parseObject(BannerAd.class, JsonUtils.getJSONObject(json, "teletextAd"));
    }

    private static GradeAnalysis area(JSONObject json, String key, int total) {
        // The area number is set only when the object parsed; a missing key gives null and no
        // number.
        GradeAnalysis analysis = JsonParser.parseObject(GradeAnalysis.class, JsonUtils.getJSONObject(json, key));
        if (analysis != null) {
            analysis.setTotal(total);
        }
        return analysis;
    }

    /**
     * Alias for the range that TimedAd parsed.
     */
    public Calendar getStartTime() {
        return getStart();
    }

    public Calendar getEndTime() {
        return getEnd();
    }

    public int getTotalIndex() {
        return totalIndex;
    }

    public String getLuckyNum() {
        return luckyNum;
    }

    public String getLuckyColor() {
        return luckyColor;
    }

    public String getLuckyDay() {
        return luckyDay;
    }

    public GradeAnalysis getLove() {
        return love;
    }

    public GradeAnalysis getWork() {
        return work;
    }

    public GradeAnalysis getMoney() {
        return money;
    }

    public GradeAnalysis getHealth() {
        return health;
    }

    public BannerAd getTeletextAd() {
        return teletextAd;
    }
}
