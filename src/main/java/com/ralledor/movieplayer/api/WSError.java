package com.ralledor.movieplayer.api;

/**
 * Checked exception of the API layer: a request to the server failed.
 */
public class WSError extends Exception {

	private static final long serialVersionUID = 1L;

	public WSError(String message) {
		super(message);
	}
}
