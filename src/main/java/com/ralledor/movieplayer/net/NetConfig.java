/*
 * Four static parameter maps, one per report kind, that live for the whole process and are shared
 * by every caller; whatever is put in one stays for later requests until it is removed.
 */
package com.ralledor.movieplayer.net;

import java.util.HashMap;

/**
 * The parameters of each report, kept between requests.
 */
public class NetConfig {

	public static class InitColumn {
		public static HashMap<String, String> param = new HashMap<String, String>();
	}

	public static class ReportChannelStat {
		public static HashMap<String, String> param = new HashMap<String, String>();
	}

	public static class NotifyPlayFail {
		public static HashMap<String, String> param = new HashMap<String, String>();
	}

	public static class NotifyPlay {
		public static HashMap<String, String> param = new HashMap<String, String>();
	}
}
