/*
 * Holds one news entry filled from a JSON object through onResult, exposing a title, an author, a
 * URL and up to three picture URLs. Each field is read as a string, including picture width,
 * height and add time, with no parsing or validation.
 */
package com.dorvevan.tbms.model;

import android.text.TextUtils;

import org.json.JSONObject;

import com.dorvevan.tbms.data.JsonCallback;
import com.dorvevan.tbms.util.JsonUtils;

public class NewsItem implements JsonCallback {
    private String newsTitle;
    private String newsDate;
    private String category;
    private String authorName;
    private String url;
    private String pic1;
    private String pic2;

    private String pic3;
    /**
     * Width and height stay as the raw JSON strings, not numbers.
     */
    private String picW;
    private String picH;
    private String partner;
    private String addTime;


    /**
     * Copies each key into the field of the same name, except add time, which reads the lowercase
     * key "addtime". Whatever JsonUtils.getString returns for a missing key is stored as is.
     */
    @Override
    public void onResult(JSONObject json) {
        setNewsTitle(JsonUtils.getString(json, "newsTitle"));
        setNewsDate(JsonUtils.getString(json, "newsDate"));
        setCategory(JsonUtils.getString(json, "category"));
        setAuthorName(JsonUtils.getString(json, "authorName"));
        setUrl(JsonUtils.getString(json, "url"));
        setPic1(JsonUtils.getString(json, "pic1"));
        setPic2(JsonUtils.getString(json, "pic2"));
        setPic3(JsonUtils.getString(json, "pic3"));
        setPicW(JsonUtils.getString(json, "picW"));
        setPicH(JsonUtils.getString(json, "picH"));
        setPartner(JsonUtils.getString(json, "partner"));
        setAddTime(JsonUtils.getString(json, "addtime"));
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setNewsDate(String newsDate) {
        this.newsDate = newsDate;
    }

    public String getUrl() {
        return url;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getPic1() {
        return pic1;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPic2() {
        return pic2;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPic3() {
        return pic3;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }

    /**
     * True only when all three picture URLs are non-null and non-empty; pic1 and pic2 set with
     * pic3 empty gives false.
     */
    public boolean hasAllPics() {
        return !TextUtils.isEmpty(pic1)
                && !TextUtils.isEmpty(pic2)
                && !TextUtils.isEmpty(pic3);
    }

    public void setPic3(String pic3) {
        this.pic3 = pic3;
    }

    /**
     * Always false for this type, whatever the JSON held.
     */
    public boolean isVideo() {
        return false;
    }

    public void setPicW(String picW) {
        this.picW = picW;
    }

    public void setPicH(String picH) {
        this.picH = picH;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}
