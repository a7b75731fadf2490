/*
 * Represents one feedback entry and its reply, parsed from a JSON object by fromJson. Server keys
 * differ from some field names (id, sts, mobileid, big_url, small_url), and the two URL arrays
 * become string lists through JsonUtils. Most text getters turn null into an empty string.
 * getReplier and getUsername also strip a fixed substring before returning.
 */
package com.dorvevan.tbms.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dorvevan.tbms.util.JsonUtils;

public class Feedback implements Serializable {

    private String feedbackId;
    private String feedback;
    private String feedbackTime;
    private String reply;
    private String replyTime;
    private String replier;
    private String status;
    private String mobileId;
    private String ip;
    private String area;
    private String username;

    private ArrayList<String> bigUrls;
    private ArrayList<String> smallUrls;

    /**
     * Returns null for null input, or when any JsonUtils call throws. The instance is returned
     * only after every field has been set, so no half-filled object escapes.
     */
    public static Feedback fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            Feedback feedback = new Feedback();
            feedback.setFeedbackId(JsonUtils.getString(json, "id"));
            feedback.setFeedback(JsonUtils.getString(json, "feedback"));
            feedback.setFeedbackTime(JsonUtils.getString(json, "feedback_time"));

            feedback.setReply(JsonUtils.getString(json, "reply"));
            feedback.setReplyTime(JsonUtils.getString(json, "reply_time"));

            feedback.setStatus(JsonUtils.getString(json, "sts"));
            feedback.setMobileId(JsonUtils.getString(json, "mobileid"));
            feedback.setIp(JsonUtils.getString(json, "ip"));
            feedback.setArea(JsonUtils.getString(json, "area"));

            feedback.setReplier(JsonUtils.getString(json, "replier"));
            feedback.setUsername(JsonUtils.getString(json, "username"));

            // big_url and small_url are JSON arrays that toStringList converts into
            // ArrayList<String> values for bigUrls and smallUrls.
            JSONArray bigArray = JsonUtils.getJSONArray(json, "big_url");
            feedback.setBigUrls(JsonUtils.toStringList(bigArray));

            JSONArray smallArray = JsonUtils.getJSONArray(json, "small_url");
            feedback.setSmallUrls(JsonUtils.toStringList(smallArray));
            return feedback;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Null comes back as "". getFeedbackTime, getReply and getReplyTime follow the same rule.
     */
    public String getFeedback() {
        return feedback == null ? "" : feedback;
    }

    public void setFeedbackId(String feedbackId) {
        this.feedbackId = feedbackId;
    }

    public void setBigUrls(ArrayList<String> bigUrls) {
        this.bigUrls = bigUrls;
    }

    public String getFeedbackTime() {
        return feedbackTime == null ? "" : feedbackTime;
    }

    public void setSmallUrls(ArrayList<String> smallUrls) {
        this.smallUrls = smallUrls;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getReply() {
        return reply == null ? "" : reply;
    }

    public void setFeedbackTime(String feedbackTime) {
        this.feedbackTime = feedbackTime;
    }

    public String getReplyTime() {
        return replyTime == null ? "" : replyTime;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    /**
     * Removes every occurrence of "2345" from a non-empty replier; for example, "abc2345" gives
     * "abc". Null returns "".
     */
    public String getReplier() {
        String text = replier;
        if (!TextUtils.isEmpty(text)) {
            text = text.replace("2345", "");
        }
        return text == null ? "" : text;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    /**
     * Strips the same substring as getReplier, but a null username is returned as null, not "".
     */
    public String getUsername() {
        String text = username;
        if (!TextUtils.isEmpty(text)) {
            text = text.replace("2345", "");
        }
        return text;
    }

    public void setReplier(String replier) {
        this.replier = replier;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
