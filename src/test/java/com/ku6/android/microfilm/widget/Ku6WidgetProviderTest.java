/*
 * Places the home-screen widget against the server's catalog. An update must fill four titles and
 * pictures from the category with pid 200390379 and make a picture open the player with its album,
 * while a category with fewer than four albums leaves the texts empty.
 */
package com.ku6.android.microfilm.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ku6.android.microfilm.R;
import com.ralledor.movieplayer.AppTestBase;
import com.ralledor.movieplayer.activity.NovaMovieViewActivity;
import com.ralledor.movieplayer.api.Album;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class Ku6WidgetProviderTest extends AppTestBase {

	private ShadowAppWidgetManager widgets() {
		return shadowOf(AppWidgetManager.getInstance(app));
	}

	private String text(int widget, int id) {
		return ((TextView) widgets().getViewFor(widget).findViewById(id)).getText().toString();
	}

	@Test
	public void updateShowsFourAlbumsWithTheirClicksAndPictures() throws Exception {
		int widget = widgets().createWidget(Ku6WidgetProvider.class, R.layout.widget);
		// Polls the fourth title, which stays empty until the update lands.
		waitFor("the titles", () -> !text(widget, R.id.text3).isEmpty());
		assertTrue(received("pid=200390379"));
		assertEquals("Morning Tide", text(widget, R.id.text0));
		assertEquals("The Last Lighthouse", text(widget, R.id.text3));
		waitFor("the pictures", () -> ((ImageView) widgets().getViewFor(widget).findViewById(R.id.image2)).getDrawable() != null);

		// Picture slot 1 belongs to the second album, Paper Cranes.
		widgets().getViewFor(widget).findViewById(R.id.image1).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(NovaMovieViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Paper Cranes", ((Album) open.getSerializableExtra("album")).title);
		assertTrue(open.getBooleanExtra("invoke_from_widget", false));
	}

	@Test
	public void fewerThanFourAlbumsLeaveTheWidgetAsItWas() throws Exception {
		JSONObject shorts = server.catalog.getJSONArray("parts").getJSONObject(0);
		JSONArray all = shorts.getJSONArray("albums");
		// The server is static and shared by every test, so the cut to three albums is undone in
		// the finally block.
		shorts.put("albums", new JSONArray().put(all.get(0)).put(all.get(1)).put(all.get(2)));
		try {
			int widget = widgets().createWidget(Ku6WidgetProvider.class, R.layout.widget);
			waitFor("the request", () -> received("pid=200390379"));
			// Waiting another second after the request lets a late update show before the empty
			// text is checked.
			pass(1000);
			assertEquals("", text(widget, R.id.text0));
		} finally {
			shorts.put("albums", all);
		}
	}
}
