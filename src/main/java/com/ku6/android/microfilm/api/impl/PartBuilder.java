/*
 * Maps one JSON object to a Part with id and title, returning null for a null object or one whose
 * error flag is true.
 */
package com.ku6.android.microfilm.api.impl;

import com.ku6.android.microfilm.api.Part;

import org.json.JSONObject;

public class PartBuilder extends JSONBuilder<Part> {

    @Override
    public Part build(JSONObject jsonObj) {
        Part part = null;
        if (jsonObj != null && !jsonObj.optBoolean("error")) {
            part = new Part();
            part.id = jsonObj.optString("id");
            part.title = jsonObj.optString("title");
        }
        return part;
    }
}
