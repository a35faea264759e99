/*
 * Serializable wrapper for a list of videos; the list stays null until VideosBuilder fills it.
 */
package com.ku6.android.microfilm.api;

import java.io.Serializable;
import java.util.ArrayList;

public class Videos implements Serializable {
    private static final long serialVersionUID = 4852746703084695186L;
    public ArrayList<Video> videos = null;
}
