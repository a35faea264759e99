/*
 * Fetches JSON from fixed remote endpoints and hands it to the matching builder, producing the
 * parts list, the albums of a part, one page of videos in an album, or update information. Each
 * load method does one GET through getJSONObj and then one build call, so a null JSON object
 * passes through as a null result. Caller.doGet is the only call here that can throw WSError,
 * while malformed JSON is printed and yields null.
 */
package com.ku6.android.microfilm.api.impl;

import com.ku6.android.microfilm.api.Albums;
import com.ku6.android.microfilm.api.Liveupdate;
import com.ku6.android.microfilm.api.Parts;
import com.ku6.android.microfilm.api.Videos;
import com.ralledor.movieplayer.api.WSError;
import com.ralledor.movieplayer.api.util.Caller;

import org.json.JSONException;
import org.json.JSONObject;

public class MicrofilmGet2Api {

    /** 调用get_xxx接口获取服务器返回的xxx数据
     *  ex：get_parts/get_albums/get_videos
     * @param url
     * @return 返回的数据json
     * @throws WSError
     */
    public static JSONObject getJSONObj(String url) throws WSError {

        // Stays null when the body is null or empty, or when parsing fails.
        JSONObject jsonobj = null;

        try {
            String cont = Caller.doGet(url);
            if (cont != null && !cont.equals("")) {
                jsonobj = new JSONObject(cont);
            }

        } catch (JSONException e) {
            // The parse error is caught here, so callers receive null instead of an exception.
            e.printStackTrace();
        }

        return jsonobj;
    }

    public static Parts loadParts() throws WSError {
        PartsBuilder partbuilder = new PartsBuilder();
        return partbuilder
                .build(getJSONObj("http://special1.video.example/xml/airplay3_api.jsp?m=get_parts"));
    }

    /**
     * The id is appended as pid with no URL encoding, so it must already be safe to place in a
     * query string.
     */
    public static Albums loadAlbums(String id) throws WSError {
        AlbumsBuilder ablumbuilder = new AlbumsBuilder();
            return ablumbuilder
                    .build(getJSONObj("http://special1.video.example/xml/airplay3_api.jsp?m=get_albums&pid=" + id));
    }

    /**
     * The album id goes in as playlistid and cursor as the page number p; e.g. id 12 and cursor 2
     * end the URL with m=get_videos&playlistid=12&p=2.
     */
    public static Videos loadVideos(String id /*album_id*/, int cursor) throws WSError {
        VideosBuilder videobuilder = new VideosBuilder();
        return videobuilder
                .build(getJSONObj("http://special1.video.example/xml/airplay3_api.jsp?m=get_videos&playlistid="
                        + id + "&p=" + cursor));
    }

    /**
     * Gives null unless the response has a nonzero ver and a nonempty url, as LiveupdateBuilder
     * requires.
     */
    public static Liveupdate loadUpdate() throws WSError {
        LiveupdateBuilder liveBuilder = new LiveupdateBuilder();
        return liveBuilder
                .build(getJSONObj("http://restful.updates.example/clients/YOUR_CLIENT_ID/liveupdate.json"));
    }

}
