/*
 * Turns a JSON response holding an albums array into an Albums list, building each entry with
 * AlbumBuilder. A null or error-flagged response gives null. A missing or empty array gives an
 * Albums whose list is still null, not an empty list.
 */
package com.ku6.android.microfilm.api.impl;

import com.ku6.android.microfilm.api.Album;
import com.ku6.android.microfilm.api.Albums;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumsBuilder extends JSONBuilder<Albums> {

    @Override
    public Albums build(JSONObject jsonObj) {
        Albums ablums = null;
        if (jsonObj != null && !jsonObj.optBoolean("error")) {
            ablums = new Albums();
            JSONArray jsonArray = jsonObj.optJSONArray("albums");
            if (jsonArray != null && jsonArray.length() > 0) {
                ablums.ablums = new ArrayList<Album>();
                AlbumBuilder ablumbuilder = new AlbumBuilder();
                // Every index gets a slot, so an element that is not an object, or is
                // error-flagged, is added as a null entry.
                for (int i = 0; i < jsonArray.length(); i++) {
                    ablums.ablums.add(ablumbuilder.build(jsonArray
                            .optJSONObject(i)));
                }

            }
        }
        return ablums;
    }
}
