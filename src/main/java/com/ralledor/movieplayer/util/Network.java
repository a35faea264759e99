/*
 * Reports the device's connectivity for the app. Both methods get the system ConnectivityManager
 * through the application context and ask it for the active network, treating a missing or
 * unavailable one as no network.
 */
package com.ralledor.movieplayer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralledor.movieplayer.moviePlayerApp;

public class Network {
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) moviePlayerApp
				.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = cm.getActiveNetworkInfo();
		if (active != null && active.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}

	public static int getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) moviePlayerApp
				.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = cm.getActiveNetworkInfo();
		if (active != null && active.isAvailable()) {
			return active.getType();
		}else{
			// Callers get -1 whenever no usable network exists, rather than a type code.
			return -1;
		}
	}
}
