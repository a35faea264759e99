/*
 * Turns a JSON response holding a parts array into a Parts list, building each entry with
 * PartBuilder. A null or error-flagged response gives null. A missing or empty array leaves the
 * list null inside a non-null Parts.
 */
package com.ku6.android.microfilm.api.impl;

import com.ku6.android.microfilm.api.Part;
import com.ku6.android.microfilm.api.Parts;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartsBuilder extends JSONBuilder<Parts> {

    @Override
    public Parts build(JSONObject jsonObj) {
        Parts parts = null;
        if (jsonObj != null && !jsonObj.optBoolean("error")) {
            parts = new Parts();
            JSONArray jsonArray = jsonObj.optJSONArray("parts");
            if (jsonArray != null && jsonArray.length() > 0) {
                parts.parts = new ArrayList<Part>();
                PartBuilder partbuilder = new PartBuilder();
                // Each index is added even when its element is not an object or is error-flagged,
                // so those positions hold null.
                for (int i = 0; i < jsonArray.length(); i++) {
                    parts.parts.add(partbuilder.build(jsonArray.optJSONObject(i)));
                }
            }
        }
        return parts;
    }
}
