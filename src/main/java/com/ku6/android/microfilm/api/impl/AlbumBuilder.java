/*
 * Maps one JSON object to an Album, returning null when the object is null or its error flag is
 * true.
 */
package com.ku6.android.microfilm.api.impl;

import com.ku6.android.microfilm.api.Album;

import org.json.JSONObject;

public class AlbumBuilder extends JSONBuilder<Album> {

    @Override
    public Album build(JSONObject jsonObj) {
        Album ablum = null;
        // optBoolean gives false when error is absent, so a missing flag counts as success, and
        // missing fields become empty strings.
        if (jsonObj != null && !jsonObj.optBoolean("error")) {
            ablum = new Album();
            ablum.id = jsonObj.optString("id");
            ablum.title = jsonObj.optString("title");
            ablum.image = jsonObj.optString("large_pic");
        }

        return ablum;
    }

}
