/*
 * Serializable part with id and title, built by PartBuilder and cached inside Parts.
 */
package com.ralledor.movieplayer.api;

import java.io.Serializable;

public class Part implements Serializable {

    private static final long serialVersionUID = 864694793788902529L;

    public String id = "";
    public String title = "";

    public Part() {

    }
}
