/*
 * Serializable parts list, cached whole in file "parts"; null when JSON had none.
 */
package com.ralledor.movieplayer.api;

import java.io.Serializable;
import java.util.ArrayList;

public class Parts implements Serializable {


	private static final long serialVersionUID = 8902264406294693215L;


	public ArrayList<Part> parts = null;

	public Parts() {

	}

}
