/*
 * Builds a Parts from a JSON object's "parts" array and passes each entry to PartBuilder. Null
 * input or a true "error" flag gives null, and a missing or empty array leaves the list null,
 * which WelcomeActivity treats as a failed load.
 */
package com.ralledor.movieplayer.api.impl;

import com.ralledor.movieplayer.api.Part;
import com.ralledor.movieplayer.api.Parts;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartsBuilder extends JSONBuilder<Parts> {


	@Override
	public Parts build(JSONObject jsonObj) {

		Parts parts = null;
		if (jsonObj != null && (!jsonObj.optBoolean("error"))) {
			parts = new Parts();

			JSONArray partArray = jsonObj.optJSONArray("parts");
			if (partArray != null && partArray.length() > 0) {
				parts.parts = new ArrayList<Part>();
				PartBuilder partBuilder = new PartBuilder();
				// One part for each entry, so 5 entries yield 5 parts.
				for (int i = 0; i < partArray.length(); i++) {
					// An entry that is not an object yields a null Part in the list.
					parts.parts.add(partBuilder
							.build(partArray.optJSONObject(i)));
				}
			}

		}
		return parts;

	}
}
