/*
 * Drives the album grid against the server's catalog: categories, albums and pictures, the reports
 * sent at start, switching to another or an empty category, the cache files read before asking the
 * server, offline taps and retries, and the exit question on back. Tests that change
 * server.catalog put it back in a finally block, because the server is shared by every test.
 */
package com.ralledor.movieplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ku6.android.microfilm.R;
import com.ralledor.movieplayer.AppTestBase;
import com.ralledor.movieplayer.api.Album;
import com.ralledor.movieplayer.api.Albums;
import com.ralledor.movieplayer.api.Part;
import com.ralledor.movieplayer.api.Parts;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ObjectOutputStream;
import java.util.ArrayList;

import host.Device;

public class NovaGridViewActivityTest extends AppTestBase {

	private NovaGridViewActivity grid;

	private NovaGridViewActivity openGrid() throws Exception {
		grid = open(NovaGridViewActivity.class, new Intent());
		// Waits until the adapter has albums, for at most 10 s.
		waitFor("albums", () -> albums().getAdapter().getCount() > 0);
		return grid;
	}

	private GridView albums() {
		return grid.findViewById(R.id.albumsBackView);
	}

	private Button category(int i) {
		// Category buttons are the children of partsBackView, in catalog order.
		return (Button) ((LinearLayout) grid.findViewById(R.id.partsBackView)).getChildAt(i);
	}

	private String title(int i) {
		return ((Album) albums().getAdapter().getItem(i)).title;
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void gridShowsCategoriesAlbumsAndPicturesAndSendsItsReports() throws Exception {
		openGrid();
		LinearLayout parts = grid.findViewById(R.id.partsBackView);
		assertEquals(4, parts.getChildCount());
		assertEquals("Shorts", category(0).getText());
		assertEquals("Documentary", category(3).getText());
		// The selected category is drawn white and the others 0xffe2e5de.
		assertEquals(0xffffffff, category(0).getCurrentTextColor());
		assertEquals(0xffe2e5de, category(1).getCurrentTextColor());
		assertEquals(24f, category(0).getTextSize(), 0.01f); // 16sp at 1.5 density
		assertEquals(5, albums().getAdapter().getCount());
		assertEquals("Morning Tide", title(0));
		assertEquals(View.GONE, grid.findViewById(R.id.failView).getVisibility());

		// getView gets no view to reuse, so it builds a fresh cell whose picture loads on its own.
		View cell = albums().getAdapter().getView(0, null, albums());
		ImageView picture = cell.findViewById(R.id.PurpleImageView);
		waitFor("a picture", () -> picture.getDrawable() != null);

		// The channel report carries the ANDROID_ID that Device.prepare set.
		waitFor("the reports", () -> received("/init.do?") && received("reportChannelStat.do?deviceId=5e1f00d0a1b2c3d4")
				&& received("/android/indexnew?version=1.0&appName=microfilm&channel=market"));
		assertTrue(received("clientVersion=1.0"));
	}

	@Test
	public void anotherCategoryLoadsItsAlbumsAndAnEmptyOneShowsTheFailureView() throws Exception {
		openGrid();
		category(1).performClick();
		waitFor("Drama's albums", () -> "Quiet Harbour".equals(title(0)));
		assertEquals(0xffffffff, category(1).getCurrentTextColor());

		JSONObject documentary = server.catalog.getJSONArray("parts").getJSONObject(3);
		// The original albums are kept aside and put back in the finally block, even when the wait
		// fails.
		Object albums = documentary.remove("albums");
		try {
			documentary.put("albums", new JSONArray());
			category(3).performClick();
			waitFor("the failure view", () -> grid.findViewById(R.id.failView).getVisibility() == View.VISIBLE);
		} finally {
			documentary.put("albums", albums);
		}
		// The empty category leaves the adapter empty, as well as showing the failure view and the
		// toast.
		assertEquals(0, albums().getAdapter().getCount());
		assertEquals(app.getString(R.string.failed_albums), ShadowToast.getTextOfLatestToast());

		// Clearing first makes sure the request found next comes from the retry.
		server.clearReceived();
		grid.findViewById(R.id.retryButton).performClick();
		waitFor("the retry", () -> received("pid=200390382"));
	}

	@Test
	public void cachedCategoriesAndAlbumsAreShownWithoutAsking() throws Exception {
		// Cache files live in the app's private storage as serialized objects: "parts" holds the
		// categories, and the category id followed by "albums" holds that category's albums, for
		// example "77albums".
		cacheCategory("77", "Cached");
		Albums cached = new Albums();
		cached.albums = new ArrayList<Album>();
		Album album = new Album();
		album.title = "From the cache";
		cached.albums.add(album);
		write("77albums", cached);

		openGrid();
		assertEquals("Cached", category(0).getText());
		assertEquals("From the cache", title(0));
		// No request to airplay3_api.jsp means both lists came from the cache.
		assertFalse(received("airplay3_api.jsp"));
	}

	@Test
	public void categoriesCachedWhileOfflineLoadTheirAlbumsOnRetry() throws Exception {
		cacheCategory("200390380", "Drama");
		Device.offline(app);
		// Opened without openGrid because no albums arrive while the device is offline.
		grid = open(NovaGridViewActivity.class, new Intent());
		assertEquals(app.getString(R.string.NetError), ShadowToast.getTextOfLatestToast());

		Device.online(app);
		grid.findViewById(R.id.retryButton).performClick();
		// Back online, the retry loads the cached category's three albums from the server.
		waitFor("Drama's albums", () -> albums().getAdapter().getCount() == 3);
	}

	private void cacheCategory(String id, String title) throws Exception {
		Parts parts = new Parts();
		parts.parts = new ArrayList<Part>();
		Part part = new Part();
		part.id = id;
		part.title = title;
		parts.parts.add(part);
		write("parts", parts);
	}

	/**
	 * Writes value with Java serialization, the form the grid reads back.
	 */
	private void write(String name, Object value) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput(name, Context.MODE_PRIVATE));
		out.writeObject(value);
		out.close();
	}

	@Test
	public void tappingAnAlbumOpensThePlayerOrToastsWhenOffline() throws Exception {
		openGrid();
		// Position and id 1 are the second album.
		albums().performItemClick(null, 1, 1);
		Intent play = shadowOf(grid).getNextStartedActivity();
		assertEquals(NovaMovieViewActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("Paper Cranes", ((Album) play.getSerializableExtra("album")).title);

		Device.offline(app);
		albums().performItemClick(null, 2, 2);
		// Offline, the tap starts nothing and only shows a toast.
		assertNull(shadowOf(grid).getNextStartedActivity());
		assertEquals(app.getString(R.string.NetError), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAsksWhetherToExit() throws Exception {
		openGrid();
		// The upgrade question comes first, so waiting for it makes the exit question the latest
		// alert dialog after back is pressed.
		waitFor("the upgrade question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		grid.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.whether_exit_app), shadowOf(ask).getMessage());
		assertFalse(grid.isFinishing());
		// The positive button confirms the exit; finishing may happen later on the looper, hence
		// the wait.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the grid to close", grid::isFinishing);
	}
}
