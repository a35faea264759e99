/*
 * Video entry whose playback url is resolved once and then reused, with a rate query added on each
 * call. rateValue maps an index to a rate number, and getVideoUrl keeps the base url in videourl,
 * so later calls with other indexes make no request.
 */
package com.ralledor.movieplayer.api;

import com.ralledor.movieplayer.api.impl.Get2Api;

import java.io.Serializable;
import java.util.Hashtable;

import org.json.JSONObject;

public class Video implements Serializable {

	private static final long serialVersionUID = -7627621346174928526L;

	public String id = "";
	public String title = "";
	public String videourl = null;

	private Hashtable<String, String> _videoRates = new Hashtable<String, String>();

	public Video() {
	}

	/**
	 * Indexes 0 to 3 map to 299, 450, 799 and 1500, and any other index, negative included, falls
	 * back to 299.
	 */
	private int rateValue(int rate_idx) {
		int tempRate = 299;
		switch (rate_idx) {
		case 0:
			tempRate = 299;
			break;
		case 1:
			tempRate = 450;
			break;
		case 2:
			tempRate = 799;
			break;
		case 3:
			tempRate = 1500;
			break;
		default:
			tempRate = 299;
			break;
		}
		return tempRate;

	}

	/**
	 * The url is fetched only while videourl is null. Index 2 appends "?rate=799". A WSError, or a
	 * fetch that gives no data object, returns null.
	 */
	public String getVideoUrl(int rateIndex) {
		String videoUrl = null;
		try {
			if (videourl == null) {
				JSONObject video_rates = Get2Api.loadVideof(id);
				JSONObject infoObj = video_rates == null ? null : video_rates.optJSONObject("data");
				if (infoObj == null)
					return null;

				videourl = infoObj.optString("f").split(",")[0];

				// The stored base is built from id alone with an .m3u8 ending, so the fetched data
				// object only decides whether a url is produced.
				videourl = "http://v.ku6.com/fetchwebm/" + id + ".m3u8";
			}

			// For example, index 3 appends "?rate=1500" to the stored base.
			videoUrl = videourl + "?rate=" + rateValue(rateIndex);
		} catch (WSError e) {
			e.printStackTrace();
		}

		return videoUrl;
	}
}
