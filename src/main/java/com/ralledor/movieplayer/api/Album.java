/*
 * Serializable album record filled by AlbumBuilder and cached inside Albums.
 */
package com.ralledor.movieplayer.api;

import java.io.Serializable;

public class Album implements Serializable {

    private static final long serialVersionUID = 864694793788902529L;

    public String id = "";
    public String title = "";
    public String image = "";
    public String link;
    public String vid;

    public Album() {
    }
}
