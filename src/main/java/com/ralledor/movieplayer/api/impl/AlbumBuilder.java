/*
 * Converts one album JSON object into an Album, and returns null when the object is missing or its
 * "error" flag is true.
 */
package com.ralledor.movieplayer.api.impl;

import com.ralledor.movieplayer.api.Album;

import org.json.JSONObject;

public class AlbumBuilder extends JSONBuilder<Album> {


	@Override
	public Album build(JSONObject jsonObj) {
		Album album = null;
		if (jsonObj != null && (!jsonObj.optBoolean("error"))) {
			album = new Album();
			album.id = jsonObj.optString("id");
			album.title = jsonObj.optString("title");
			album.image = jsonObj.optString("middle_pic");
			album.link = jsonObj.optString("link");
			// vid is set only when a dot follows the last slash, so "x/ab.html" gives "/ab" with
			// its leading slash; an empty link leaves vid null.
			if (album.link != null && album.link.lastIndexOf('/') >= 0
					&& album.link.lastIndexOf('.') > album.link.lastIndexOf('/')) {
				String linkWithoutExtension = album.link.substring(0,album.link.lastIndexOf('.'));
				album.vid = linkWithoutExtension.substring(album.link.lastIndexOf('/'));
			}
		}
		return album;
	}
}
