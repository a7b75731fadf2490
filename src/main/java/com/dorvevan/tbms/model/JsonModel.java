/*
 * Fills an Advert from JSON by forwarding each onResult call to parseJson.
 */
package com.dorvevan.tbms.model;

import org.json.JSONObject;

import com.dorvevan.tbms.data.JsonCallback;

public class JsonModel extends Advert implements JsonCallback {

    @Override
    public void onResult(JSONObject json) {
        super.parseJson(json);
    }
}
