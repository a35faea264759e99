/*
 * Serializable album list, left null when the JSON held no entries.
 */
package com.ralledor.movieplayer.api;

import java.io.Serializable;
import java.util.ArrayList;

public class Albums implements Serializable {

	private static final long serialVersionUID = -2580876142247109381L;

	public ArrayList<Album> albums = null;

}
