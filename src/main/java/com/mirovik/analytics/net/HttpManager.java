/*
 * Posts API calls as form fields to the configured stats servers and fetches URLs with GET,
 * sharing one static cookie store. CallAPI walks the server list in order, and for each server
 * sendHttpRequest makes up to three attempts with connect and read timeouts, returning the first
 * HTTP status it receives. GET requests send the stored cookies and let the client record any new
 * ones into that same store. encodeJSON is a separate helper that escapes characters so text can
 * be embedded in a JSON string.
 */
package com.mirovik.analytics.net;

import android.util.Log;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpManager {
	/**
	 * Timeouts are in milliseconds and are used only by sendHttpRequest; retryTimes caps the
	 * attempts made for each server.
	 */
	private static int timeoutConnection = 3000;
	private static int timeoutSocket = 5 * 1000;
	private static int retryTimes = 3;
	
	/**
	 * Pairs by index with JSONConverTo, and the backslash comes first so the backslashes added for
	 * later characters are not escaped again. For example, a"b becomes a\"b; with the backslash
	 * handled last it would become a\\"b.
	 */
	public static String[] JSONConvertFrom = {"\\", "\n", "\r", "\b", "\t", "\'", "\""};
	public static String[] JSONConverTo = {"\\\\", "\\n", "\\r", "\\b", "\\t", "\\\'", "\\\""};

	public static String encodeJSON(String json)
	{
		String res = json;
		for (int i = 0; i < JSONConvertFrom.length; i++)
		{
			 res = res.replace(JSONConvertFrom[i], JSONConverTo[i]);
		}
		return res;
	}
	
	public static BasicCookieStore cookies = new BasicCookieStore();
	public static int errCode = 0;
	
	/**
	 * fuction @callAPI: use parameter @param to call restful API @api
	 * @param api
	 *   interface you want to call
	 * @param param
	 *   parameter you'd like to pass to server
	 * @return
	 *   "OK" if a server accepted the call (HTTP 202), otherwise null
	 */
	public static String CallAPI(String api, String param){
		
		int httpResultCode = 0;
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("api", api));
        nameValuePairs.add(new BasicNameValuePair("param", param));

		// Stops at the first server that answers 202. Any other status, including 200, or 0 when
		// no response arrived, moves on to the next server.
		for (int iServer = 0; iServer < NetConfig.serverAddrList.length; iServer ++)
		{
			httpResultCode = HttpManager.sendHttpRequest(nameValuePairs, iServer);
			
			if (HttpStatus.SC_ACCEPTED == httpResultCode)
			{
				Log.v("robin","HTTP_OK");
				return "OK";
			}
			else 
			{
				Log.v("robin","HTTP_failed: " + String.valueOf(httpResultCode));
			}
		}
		
		return null;
	}

	/**
	 * Returns the response body as a string only for status 200; any other status or an exception
	 * yields null.
	 */
	public static String HttpGet(String url)
	{
		Log.v("morgan",url);
		HttpGet httpRequest = new HttpGet(url);
		CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
		// Sends the stored cookies as request headers; formatCookies refuses an empty list.
		if (!cookies.getCookies().isEmpty()) {
		List<Header> cookieHeader = cookieSpecBase.formatCookies(cookies.getCookies());
		  for(int i=0;i<cookieHeader.size();i++) {
		       httpRequest.addHeader(cookieHeader.get(i));
		}
		}
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Responses set their cookies into the shared static store, so later GET calls resend
		// them.
		httpClient.setCookieStore(cookies);
		try {  
			HttpResponse httpResponse = httpClient.execute(httpRequest);  
			if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK) { 
				String strResult = EntityUtils.toString(httpResponse.getEntity());  
				Log.v("morgan",strResult);
				return strResult;
			}
		} catch (Exception e) {  
			e.printStackTrace();  
		} 
		return null;
	}
	

	/**
	 * Returns the status code of the first response, whatever it is, and returns 0 only when every
	 * attempt throws.
	 */
	private static int sendHttpRequest(List<NameValuePair> nameValuePairs, int serverIdx) {
				
		int httpCode = 0;

		HttpParams httpParameters = new BasicHttpParams();
		
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);

		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		HttpPost httpRequest = new HttpPost(NetConfig.serverAddrList[serverIdx]);
		
		// Each failed attempt, whether a timeout or any other exception, falls through to the next
		// try with a fresh client; a non-null response ends the loop immediately.
		for (int iRetry = 0; iRetry < retryTimes; iRetry++) {
			try {

				httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));

				HttpResponse response = new DefaultHttpClient(httpParameters).execute(httpRequest);
				if (null != response) {
					httpCode = response.getStatusLine().getStatusCode();
					if (HttpStatus.SC_OK == httpCode) {
						Log.v("Http request OK","");
					} else {
						Log.v("Http request error",String.format("%d", httpCode));
					}
					
					return httpCode;
				}

			} catch (ConnectTimeoutException e) {
				Log.v("Http request retry","Connect error");
			} catch (InterruptedIOException e) {
				Log.v("Http request retry","Socket error");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return httpCode;
	}
}
