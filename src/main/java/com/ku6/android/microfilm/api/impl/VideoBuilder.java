/*
 * Maps one JSON object to a Video with id and title, returning null for a null object or one whose
 * error flag is true.
 */
package com.ku6.android.microfilm.api.impl;

import com.ku6.android.microfilm.api.Video;

import org.json.JSONObject;

public class VideoBuilder extends JSONBuilder<Video> {

    @Override
    public Video build(JSONObject jsonObj) {
        Video video = null;
        if (jsonObj != null && !jsonObj.optBoolean("error")) {
            video = new Video();
            video.id = jsonObj.optString("id");
            video.title = jsonObj.optString("title");
        }

        return video;
    }

}
