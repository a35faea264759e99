package com.ralledor.movieplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ku6.android.microfilm.R;
import com.ralledor.movieplayer.AppTestBase;
import com.ralledor.movieplayer.ConstValue;
import com.ralledor.movieplayer.moviePlayerApp;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import host.Device;

public class WelcomeActivityTest extends AppTestBase {

	private WelcomeActivity launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		return open(WelcomeActivity.class, launch);
	}

	@Test
	public void startUpLoadsTheCategoriesCachesThemAndOpensTheGrid() throws Exception {
		assertTrue(app instanceof moviePlayerApp);
		final WelcomeActivity welcome = launch();
		assertEquals("microfilm", ConstValue.CLIENTNAME);
		assertEquals("market", ConstValue.CHANNELNAME);
		assertEquals("1001", ConstValue.CHANNELID);

		waitFor("the grid", () -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertEquals(NovaGridViewActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		assertTrue(received("m=get_parts"));
		assertTrue(app.getFileStreamPath("parts").isFile());
		// one of the categories is prefetched
		boolean prefetched = false;
		for (String id : new String[] { "200390379", "200390380", "200390381", "200390382" }) {
			prefetched |= app.getFileStreamPath(id + "albums").isFile();
		}
		assertTrue(prefetched);
	}

	@Test
	public void aSingleCategoryIsPrefetchedAndOpensTheGrid() throws Exception {
		JSONArray parts = server.catalog.getJSONArray("parts");
		server.catalog.put("parts", new JSONArray().put(parts.get(1)));
		try {
			WelcomeActivity welcome = launch();
			waitFor("the grid", () -> shadowOf(welcome).peekNextStartedActivity() != null);
			assertTrue(app.getFileStreamPath("200390380albums").isFile());
		} finally {
			server.catalog.put("parts", parts);
		}
	}

	@Test
	public void withTheNetworkOffItShowsNetErrorAndCloses() throws Exception {
		Device.offline(app);
		WelcomeActivity welcome = launch();
		pass(1000);
		assertEquals(app.getString(R.string.NetError), ShadowToast.getTextOfLatestToast());
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertFalse(received("get_parts"));
	}
}
