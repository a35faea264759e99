/*
 * Serializable update record, which LiveupdateBuilder drops when ver is 0 or url is empty.
 */
package com.ralledor.movieplayer.api;

import java.io.Serializable;

public class Liveupdate implements Serializable {

    private static final long serialVersionUID = -7629828484199693923L;

    public String app = "";
    public long ver = 0;
    public String url = "";
    public String checksum = "";

    public Liveupdate() {}
}
