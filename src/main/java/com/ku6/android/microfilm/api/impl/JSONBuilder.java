/*
 * Abstract base for classes that map one JSONObject to a typed result T.
 */
package com.ku6.android.microfilm.api.impl;

import org.json.JSONObject;

public abstract class JSONBuilder <T>{
    public abstract T build(JSONObject jsonobj);
}
