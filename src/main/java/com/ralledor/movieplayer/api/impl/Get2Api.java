/*
 * Static entry points that fetch a URL through Caller.doGet, parse the body as JSON and hand the
 * object to the matching builder. WSError from the request passes through to callers, while an
 * empty body or bad JSON yields null, which each builder turns into a null result.
 */
package com.ralledor.movieplayer.api.impl;

import com.ralledor.movieplayer.api.Albums;
import com.ralledor.movieplayer.api.Liveupdate;
import com.ralledor.movieplayer.api.Parts;
import com.ralledor.movieplayer.api.Videos;
import com.ralledor.movieplayer.api.WSError;
import com.ralledor.movieplayer.api.util.Caller;

import org.json.JSONException;
import org.json.JSONObject;

public class Get2Api {
	/**
	 * A JSONException is printed and becomes null, so callers cannot tell malformed JSON from an
	 * empty body.
	 */
	public static JSONObject getJSONObj(String path) throws WSError {
		String resLine = null;
		JSONObject jsonObj = null;
		try {
			resLine = Caller.doGet(path);
			if (resLine != null && !resLine.equals("")) {
				jsonObj = new JSONObject(resLine);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			jsonObj = null;
		}
		return jsonObj;
	}

	/**
	 * The suffix starts with "&", so info is expected to already carry a query part.
	 */
	public static JSONObject loadVideoRates(String info) throws WSError {
		return getJSONObj(info + "&ref=out");
	}

	public static JSONObject loadVideof(String vid) throws WSError {
		return getJSONObj("http://v.ku6.com/fetchVideo4Player/mp4/" + vid + ".html");
	}

	public static Parts loadParts() throws WSError {
		return new PartsBuilder().build(getJSONObj("http://special1.ku6.com/xml/airplay3_api.jsp?m=get_parts"));
	}

	public static Albums loadAlbums(String id) throws WSError {
		return new AlbumsBuilder().build(getJSONObj("http://special1.ku6.com/xml/airplay3_api.jsp?m=get_albums&large_pic=1&pid=" + id));
	}

	/**
	 * page is sent as the p parameter next to the playlist id.
	 */
	public static Videos loadVideos(String id, int page) throws WSError {
		return new VideosBuilder().build(getJSONObj("http://special1.ku6.com/xml/airplay3_api.jsp?m=get_videos&playlistid=" + id + "&p=" + page));
	}

	/**
	 * CLIENT_ID is sent literally as part of the path.
	 */
	public static Liveupdate loadUpdate() throws WSError {
		return new LiveupdateBuilder().build(getJSONObj("http://restful.airplayme.com/clients/CLIENT_ID/liveupdate.json"));
	}
}
