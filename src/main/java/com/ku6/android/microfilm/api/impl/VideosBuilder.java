/*
 * Turns a JSON response holding a videos array into a Videos list, building each entry with
 * VideoBuilder. A null or error-flagged response gives null. A missing or empty array leaves the
 * list null inside a non-null Videos.
 */
package com.ku6.android.microfilm.api.impl;

import com.ku6.android.microfilm.api.Video;
import com.ku6.android.microfilm.api.Videos;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideosBuilder extends JSONBuilder<Videos>{

    @Override
    public Videos build(JSONObject jsonObj) {
        Videos videolist = null;
        if (jsonObj != null && !jsonObj.optBoolean("error")) {
            videolist = new Videos();
            JSONArray jsonArray = jsonObj.optJSONArray("videos");
            if (jsonArray != null && jsonArray.length() > 0) {
                videolist.videos = new ArrayList<Video>();
                VideoBuilder videoBuiler = new VideoBuilder();
                // Each index is added even when its element is not an object or is error-flagged,
                // so those positions hold null.
                for (int i = 0; i < jsonArray.length(); i++) {
                    videolist.videos.add(videoBuiler.build(jsonArray.optJSONObject(i)));
                }
            }
        }
        return videolist;
    }

}
