/*
 * Serializable record of one update entry: app name, numeric version, download address and
 * checksum, all with empty or zero defaults.
 */
package com.ku6.android.microfilm.api;

import java.io.Serializable;

public class Liveupdate implements Serializable {

    private static final long serialVersionUID = -7629828484199693923L;

    public String app = "";
    public long ver = 0;
    public String url = "";
    public String checksum = "";
}
