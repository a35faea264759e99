/*
 * Turns update JSON into a Liveupdate, and returns null when the object is missing, is flagged
 * with "error", has a zero or absent ver, or has an empty or absent url.
 */
package com.ralledor.movieplayer.api.impl;

import com.ralledor.movieplayer.api.Liveupdate;

import org.json.JSONObject;

public class LiveupdateBuilder extends JSONBuilder<Liveupdate> {

	@Override
	public Liveupdate build(JSONObject jsonObj) {
		Liveupdate liveupdate = null;
		if (jsonObj != null && (!jsonObj.optBoolean("error"))) {
			liveupdate = new Liveupdate();

			liveupdate.app = jsonObj.optString("app");
			// optInt gives 0 for an absent or non-numeric ver, which the check below treats as no
			// update.
			liveupdate.ver = jsonObj.optInt("ver");
			liveupdate.url = jsonObj.optString("url");
			liveupdate.checksum = jsonObj.optString("checksum");

			if (liveupdate.ver == 0) {
				liveupdate = null;
			} else if ("".equals(liveupdate.url)) {
				liveupdate = null;
			}
		}

		return liveupdate;
	}
}
