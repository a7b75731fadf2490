/*
 * Parses four strings from a JSON object in one step. The keys xingxiu, geju, jiaodayun and riyuan
 * go into stars, pattern, handover and daily.
 */
package com.dorvevan.tbms.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ScoreSummary implements Serializable {

    private String stars;
    private String pattern;
    private String daily;
    private String handover;

    /**
     * JSONObject.getString throws when a key is missing, so all four keys are required. On any
     * failure the stack trace is printed and null is returned instead of a partly filled object.
     */
    public static ScoreSummary fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            ScoreSummary model = new ScoreSummary();
            model.setStars(json.getString("xingxiu"));
            model.setPattern(json.getString("geju"));
            model.setHandover(json.getString("jiaodayun"));
            model.setDaily(json.getString("riyuan"));
            return model;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getStars() {
        return stars;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public String getPattern() {
        return pattern;
    }

    public void setDaily(String daily) {
        this.daily = daily;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setHandover(String handover) {
        this.handover = handover;
    }

}
