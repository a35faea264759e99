package com.ralledor.movieplayer.api;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Video list wrapper; videos stays null when the response has none.
 */
public class Videos implements Serializable {


	private static final long serialVersionUID = 4852746703084695186L;

	public ArrayList<Video> videos = null;

	public Videos() {

	}

}
