package com.ralledor.movieplayer.api.util;

import com.ralledor.movieplayer.ConstValue;
import com.ralledor.movieplayer.api.WSError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP requests of the app, through HttpURLConnection so that the JVM's proxy settings apply.
 */
public class Caller {

	private static int CONNECT_TIMEOUT = 10000;
	private static int READ_TIMEOUT = 15000;

	/**
	 * Returns the body of url; a failed request throws WSError.
	 */
	public static String doGet(String url) throws WSError {
		try {
			return request(url, null);
		} catch (IOException e) {
			throw new WSError(e.toString());
		}
	}

	/**
	 * GET, or a form POST of form when it is not null. Returns the body of a 200 answer; any other
	 * answer or failure throws, a timeout as SocketTimeoutException.
	 */
	public static String request(String url, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestProperty("User-Agent", ConstValue.USERAGENT);
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
