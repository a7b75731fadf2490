/*
 * Turns a server JSON reply into a status code, a message and an optional image id, with isSuccess
 * treating code 200 as success.
 */
package com.dorvevan.tbms.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import com.dorvevan.tbms.util.JsonUtils;

public class ApiResponse implements Serializable {
    private int code;
    private String message;
    private ImageData data;

    /**
     * Returns null for empty or malformed text. Otherwise code comes from "ret" and message from
     * "msg", and data is set only when a "data" object is present, so the data field can stay
     * null.
     */
    public static ApiResponse parseResponse(String jsonString) {
        ApiResponse response = null;
        if (TextUtils.isEmpty(jsonString)) {
            return response;
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            response = new ApiResponse();
            response.setCode(JsonUtils.getInt(json, "ret"));
            response.setMessage(JsonUtils.getString(json, "msg"));
            JSONObject data = JsonUtils.getJSONObject(json, "data");
            if (data != null) {
                ImageData imageData = new ImageData();
                imageData.setImgId(JsonUtils.getInt(data, "imgId"));
                response.setData(imageData);
            }
        } catch (Exception e) {
            response = null;
        }
        return response;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(ImageData data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        // Only a code of exactly 200 counts as success.
        return code == 200;
    }


    /**
     * Only the integer imgId is kept from the reply's data object.
     */
    public static class ImageData {
        private int imgId;

        public void setImgId(int imgId) {
            this.imgId = imgId;
        }
    }
}
