/*
 * Lets a model class fill its own fields from one parsed JSON object when JsonParser builds it.
 */
package com.dorvevan.tbms.data;

import org.json.JSONObject;

/**
 * A model that fills itself from one JSON object; JsonParser creates it with its no-argument
 * constructor.
 */
public interface JsonCallback {
    void onResult(JSONObject json);
}
