/*
 * Holds a grade result filled from JSON through the JsonCallback onResult hook: an index, grade
 * text, a grade colour string, analysis text and a nested TextualAd. The nested object is built by
 * JsonParser.parseObject from the textualAd sub-object.
 */
package com.dorvevan.tbms.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.dorvevan.tbms.data.JsonCallback;
import com.dorvevan.tbms.data.JsonParser;
import com.dorvevan.tbms.util.JsonUtils;

public class GradeAnalysis implements JsonCallback, Serializable {

    private int index;
    /**
     * onResult never reads total; it changes only through setTotal and is 0 until then.
     */
    private int total;
    private String grade;
    private String gradeColor;
    private String analysis;

    private TextualAd textualAd;

    public int getIndex() {
        return index;
    }

    @Override
    public void onResult(JSONObject json) {
        setIndex(JsonUtils.getInt(json, "index"));
        setGrade(JsonUtils.getString(json, "grade"));
        setGradeColor(JsonUtils.getString(json, "gradeColor"));
        setAnalysis(JsonUtils.getString(json, "analysis"));
        // JsonParser.parseObject builds the nested TextualAd from the textualAd sub-object, and
        // its result is stored whatever it is. A reused instance therefore loses its earlier
        // textualAd.
        setTextualAd(JsonParser.parseObject(TextualAd.class, JsonUtils.getJSONObject(json, "textualAd")));
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setTextualAd(TextualAd textualAd){
        this.textualAd = textualAd;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getGrade() {
        return grade;
    }

    public void setGradeColor(String gradeColor) {
        this.gradeColor = gradeColor;
    }

    public void setTotal(int total){
        this.total = total;
    }

    public String getGradeColor() {
        return gradeColor;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public String getAnalysis() {
        return analysis;
    }

    public int getTotal(){
        return total;
    }

    public TextualAd getTextualAd(){
        return textualAd;
    }

}
