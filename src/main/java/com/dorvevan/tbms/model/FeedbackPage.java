/*
 * Parses one page of feedback results: a return code, a message, a next index and a list of
 * Feedback entries. fromString turns text into a JSONObject and hands it to fromJson. fromJson
 * fills the page and passes each list element to Feedback.fromJson. isSuccess compares the return
 * code with 200, and getNextIndex returns the nextindex value as received.
 */
package com.dorvevan.tbms.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dorvevan.tbms.util.JsonUtils;

public class FeedbackPage implements Serializable {

    private int retCode;
    private String msg;

    private List<Feedback> list;
    private int nextIndex;

    /**
     * Returns null for null input or when any step throws.
     */
    public static FeedbackPage fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            FeedbackPage model = new FeedbackPage();
            model.setRetCode(JsonUtils.getInt(json, "ret"));
            model.setMsg(JsonUtils.getString(json, "msg"));

            model.setNextIndex(JsonUtils.getInt(json, "nextindex"));
            JSONArray jsonArray = JsonUtils.getJSONArray(json, "list");
            // When getJSONArray gives null, list stays null rather than becoming empty, so callers
            // must check getList for null.
            if (jsonArray != null) {
                List<Feedback> feedbackList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = JsonUtils.getJSONObject(jsonArray, i);
                    Feedback feedback = Feedback.fromJson(object);
                    // Elements that Feedback.fromJson rejects are skipped, so the list can be
                    // shorter than the JSON array.
                    if (feedback != null) {
                        feedbackList.add(feedback);
                    }
                }
                model.setList(feedbackList);
            }
            return model;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Null, empty or malformed text gives null, and so does a null result from fromJson.
     */
    public static FeedbackPage fromString(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(value);
            return fromJson(object);
        } catch (JSONException e) {

        }
        return null;
    }

    public int getNextIndex() {
        return nextIndex;
    }

    public void setRetCode(int code) {
        this.retCode = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setList(List<Feedback> list) {
        this.list = list;
    }

    public List<Feedback> getList() {
        return this.list;
    }

    public void setNextIndex(int nextIndex) {
        this.nextIndex = nextIndex;
    }

    /**
     * Only a retCode of exactly 200 counts as success.
     */
    public boolean isSuccess() {
        return this.retCode == 200;
    }
}
