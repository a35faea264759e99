package com.ralledor.movieplayer.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IUtil {

	/**
	 * Date and time of millis as "yyyy-MM-dd HH:mm:ss" in the local time zone.
	 */
	public static String getDateFromMillisecond(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}
}
