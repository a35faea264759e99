/*
 * Builds an Albums from a JSON object's "albums" array by passing each entry, in order, to
 * AlbumBuilder. A missing object or a true "error" flag gives null, and a missing or empty array
 * gives an Albums whose list is null.
 */
package com.ralledor.movieplayer.api.impl;

import com.ralledor.movieplayer.api.Album;
import com.ralledor.movieplayer.api.Albums;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumsBuilder extends JSONBuilder<Albums> {

	@Override
	public Albums build(JSONObject jsonObj) {
		Albums albums = null;
		if (jsonObj != null && (!jsonObj.optBoolean("error"))) {
			albums = new Albums();

			JSONArray jsonArray = jsonObj.optJSONArray("albums");
			if (jsonArray != null && jsonArray.length() > 0) {
				albums.albums = new ArrayList<Album>();
				AlbumBuilder albumbuiler = new AlbumBuilder();
				for (int i = 0; i < jsonArray.length(); i++) {
					// An entry that is not an object reaches AlbumBuilder as null, so a null is
					// added to the list.
					albums.albums.add(albumbuiler.build(jsonArray
							.optJSONObject(i)));
				}
			}
		}
		return albums;
	}
}
