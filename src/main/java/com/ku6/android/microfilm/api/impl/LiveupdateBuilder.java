/*
 * Maps an update JSON object to a Liveupdate, keeping it only when it carries a nonzero version
 * and a nonempty url, and returning null otherwise.
 */
package com.ku6.android.microfilm.api.impl;

import com.ku6.android.microfilm.api.Liveupdate;

import org.json.JSONObject;

public class LiveupdateBuilder extends JSONBuilder<Liveupdate> {

    @Override
    public Liveupdate build(JSONObject jsonObj) {
        Liveupdate liveupdate = null;
        if (jsonObj != null && !jsonObj.optBoolean("error")) {
            liveupdate = new Liveupdate();
            liveupdate.app = jsonObj.optString("app");
            // optInt turns a missing or non-numeric ver into 0, which the check below then
            // discards.
            liveupdate.ver = jsonObj.optInt("ver");
            liveupdate.url = jsonObj.optString("url");
            liveupdate.checksum = jsonObj.optString("checksum");
            // e.g. ver 5 with an empty url gives null, and ver 0 gives null whatever the url.
            if (liveupdate.ver != 0) {
                if ("".equals(liveupdate.url)) {
                    liveupdate = null;
                }
            }else{
                liveupdate = null;
            }
        }
        return liveupdate;
    }
}
