/*
 * Serializable holder for one video's id and title that also derives the video's m3u8 stream
 * address from its id.
 */
package com.ku6.android.microfilm.api;

import android.os.Build;

import java.io.Serializable;

public class Video implements Serializable {
    private static final long serialVersionUID = -7627621346174928526L;
    public String id = "";
    public String title = "";

    public String getVideoUrl()
    {
        // Android OS version < 3.1（Honeycomb MR1）使用 httplive:// 形式, 以上使用 http:// 形式
        String url = "";
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1){
            url = "httplive://v.video.example/fetchwebm/" + this.id + ".m3u8";
        }else{
            url = "http://v.video.example/fetchwebm/" + this.id + ".m3u8";
        }
        return url;
    }
}
