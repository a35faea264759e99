package com.ralledor.movieplayer.net;

import android.content.Context;
import android.os.AsyncTask;

import com.ralledor.movieplayer.api.util.Caller;
import com.ralledor.movieplayer.tools.Ku6Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends one NetParams request off the main thread: a GET with the params as its query, or a form
 * POST when submit is "post". The callback then gets 0 and the body, 2 on a timeout or 1 on any
 * other failure.
 */
public class NetServerTask extends AsyncTask<NetParams, Void, Integer> {

	private final CallBackInterface mCallBack;
	private int mActionId;
	private String mBody;

	public NetServerTask(Context context, CallBackInterface callBack) {
		mCallBack = callBack;
	}

	@Override
	protected Integer doInBackground(NetParams... params) {
		NetParams p = params[0];
		mActionId = p.getActionId();
		boolean post = "post".equals(p.getSubmit());
		StringBuilder query = new StringBuilder();
		try {
			if (p.getParam() != null) {
				for (Map.Entry<String, String> e : p.getParam().entrySet()) {
					String value = post ? URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8") : e.getValue();
					query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(value);
				}
			}
			if (post) {
				mBody = Caller.request(p.getActionUrl(), query.toString());
			} else {
				mBody = Caller.request(query.length() == 0 ? p.getActionUrl() : p.getActionUrl() + "?" + query, null);
			}
			return 0;
		} catch (SocketTimeoutException e) {
			Ku6Log.w("NetServerTask", e.toString());
			return 2;
		} catch (IOException e) {
			Ku6Log.w("NetServerTask", e.toString());
			return 1;
		}
	}

	@Override
	protected void onPostExecute(Integer resultCode) {
		mCallBack.callBack(resultCode, mActionId, mBody);
	}
}
