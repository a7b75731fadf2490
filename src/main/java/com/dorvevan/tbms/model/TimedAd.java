/*
 * Holds a time window, an analysis text and a nested TextualAd, all filled from JSON through
 * onResult. isWithin tests a given moment against the window, and hasRange guards it against unset
 * bounds.
 */
package com.dorvevan.tbms.model;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONObject;

import com.dorvevan.tbms.data.JsonCallback;
import com.dorvevan.tbms.data.JsonParser;
import com.dorvevan.tbms.util.DateUtils;
import com.dorvevan.tbms.util.JsonUtils;

public class TimedAd implements JsonCallback, Serializable {
    private Calendar start;
    private Calendar end;
    private String totalAnalysis;
    private TextualAd textualAd;

    public void setTextualAd(TextualAd textualAd) {
        this.textualAd = textualAd;
    }

    public void setTotalAnalysis(String totalAnalysis) {
        this.totalAnalysis = totalAnalysis;
    }

    public void setStart(Calendar start) {
        this.start = start;
    }

    @Override
    public void onResult(JSONObject json) {
        String timeStart = JsonUtils.getString(json, "timeStart");
        String timeEnd = JsonUtils.getString(json, "timeEnd");
        // Bounds come from DateUtils.parseCalendar. When either comes back null, hasRange turns
        // false and isWithin rejects every moment.
        Calendar start = DateUtils.parseCalendar(timeStart);
        Calendar end = DateUtils.parseCalendar(timeEnd);
        setStart(start);
        setEnd(end);

        setTotalAnalysis(JsonUtils.getString(json, "totalAnalysis"));
        // The nested object is built by JsonParser.parseObject from the "textualAd" key.
        TextualAd textualAd = JsonParser.parseObject(TextualAd.class, JsonUtils.getJSONObject(json, "textualAd"));
        setTextualAd(textualAd);
    }

    public Calendar getStart() {
        return start;
    }

    public Calendar getEnd() {
        return end;
    }

    public void setEnd(Calendar end) {
        this.end = end;
    }

    public String getTotalAnalysis() {
        return totalAnalysis;
    }

    /**
     * Exclusive at both ends: a moment equal to start or end returns false, as does a null moment
     * or a missing bound.
     */
    public boolean isWithin(Calendar now) {
        return now != null && hasRange()
                && now.after(start) && now.before(end);
    }

    public TextualAd getTextualAd() {
        return textualAd;
    }


    public boolean hasRange() {
        return start != null && end != null;
    }
}
