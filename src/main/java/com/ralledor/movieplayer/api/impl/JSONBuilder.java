/*
 * Contract for the builders: turn one JSON object, possibly null, into a model or null.
 */
package com.ralledor.movieplayer.api.impl;

import org.json.JSONObject;

public abstract class JSONBuilder<T> {
	public abstract T build(JSONObject jsonObj);
}
