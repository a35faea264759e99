package com.ralledor.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.mirovik.analytics.db.AnalyticsDBAdapter;
import com.mirovik.analytics.net.HttpManager;
import com.ralledor.movieplayer.AppTestBase;
import com.ralledor.movieplayer.activity.WelcomeActivity;

import org.junit.Test;

public class NovaReportTest extends AppTestBase {

	private void launch() {
		open(WelcomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	private int queued() {
		return AnalyticsDBAdapter.get(app).getUnsendMsgs().size();
	}

	@Test
	public void launchQueuesAndSendsStartAndLiveupdateThenEmptiesTheTable() throws Exception {
		launch();
		waitFor("both messages", () -> count("/stats api=Service.") == 2 && queued() == 0);
		assertTrue(received("/stats api=Service.Start&param={\"channel\":\"offical\",\"app\":\"com.ku6.android.microfilm\""));
		assertTrue(received("\"network\":\"wifi\""));
		assertTrue(received("/stats api=Service.Liveupdate&param="));
		assertTrue(received("\"from\":0,\"to\":1"));

		launch();
		waitFor("the second start", () -> count("api=Service.Start") == 2 && queued() == 0);
		assertEquals(1, count("api=Service.Liveupdate"));
	}

	@Test
	public void messagesStayQueuedUnlessTheServerAnswers202() throws Exception {
		server.statsStatus = 200;
		launch();
		waitFor("the attempt", () -> count("/stats api=Service.Start") == 1);
		pass(500);
		assertEquals(2, queued());
		assertEquals(0, count("api=Service.Liveupdate"));
	}

	@Test
	public void httpGetReturnsTheBodyOfA200AndNullOtherwiseAndKeepsTheCookies() throws Exception {
		String local = "http://127.0.0.1:" + server.port();
		HttpManager.cookies.clear();
		assertTrue(HttpManager.HttpGet(local + "/xml/airplay3_api.jsp?m=get_parts").startsWith("{\"parts\":"));
		assertNull(HttpManager.HttpGet(local + "/missing"));
		assertNull(HttpManager.HttpGet(local + "/stats"));
		assertEquals("session", HttpManager.cookies.getCookies().get(0).getName());
	}
}
