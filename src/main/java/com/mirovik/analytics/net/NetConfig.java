/*
 * Server URLs that CallAPI tries in array order.
 */
package com.mirovik.analytics.net;

public class NetConfig {
	public static String[] serverAddrList = {
		"http://stats.example/stats"
	};
}
