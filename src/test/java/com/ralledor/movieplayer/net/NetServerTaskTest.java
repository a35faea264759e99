package com.ralledor.movieplayer.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralledor.movieplayer.AppTestBase;
import com.ralledor.movieplayer.activity.BasePage;
import com.ralledor.movieplayer.api.util.Caller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;

public class NetServerTaskTest extends AppTestBase {

	private int code = -1;
	private Object body;

	private void send(String url, String submit, String key, String value) throws Exception {
		NetParams params = new NetParams();
		params.setActionId(9);
		params.setActionUrl(url);
		params.setSubmit(submit);
		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put(key, value);
		params.setParam(param);
		new NetServerTask(app, (resultCode, actionId, netData) -> {
			assertEquals(9, actionId);
			code = resultCode;
			body = netData;
		}).execute(params);
		waitFor("the callback", () -> code >= 0);
	}

	@Test
	public void getSendsTheParamsAsTheQueryAsGiven() throws Exception {
		send("http://m.movies.example/init.do", null, "model", "a%2Fb");
		assertEquals(0, code);
		assertEquals("{\"status\":\"ok\"}", body);
		assertTrue(received("GET m.movies.example/init.do?model=a%2Fb"));
	}

	@Test
	public void postSendsAnEncodedForm() throws Exception {
		send("http://m.videosite.example/statis.do", "post", "data", "{\"a\":\"b&c\"}");
		assertEquals(0, code);
		assertTrue(received("POST m.videosite.example/statis.do data={\"a\":\"b&c\"}"));
	}

	@Test
	public void aFailureGivesOneAndATimeoutTwoWhichBasePageToasts() throws Exception {
		send("http://m.movies.example/nothing", null, "a", "b");
		assertEquals(1, code);

		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int readTimeout = ReflectionHelpers.getStaticField(Caller.class, "READ_TIMEOUT");
		ReflectionHelpers.setStaticField(Caller.class, "READ_TIMEOUT", 300);
		try {
			NetParams params = new NetParams();
			params.setActionUrl("http://127.0.0.1:" + silent.getLocalPort() + "/x");
			Robolectric.buildActivity(BasePage.class).setup().get().requestNetData(params);
			waitFor("the timeout toast", () -> ShadowToast.showedToast("网络请求超时"));
		} finally {
			ReflectionHelpers.setStaticField(Caller.class, "READ_TIMEOUT", readTimeout);
			silent.close();
		}
	}
}
