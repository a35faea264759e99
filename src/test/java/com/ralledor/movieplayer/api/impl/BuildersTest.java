package com.ralledor.movieplayer.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ralledor.movieplayer.api.Parts;

import org.json.JSONObject;
import org.junit.Test;

public class BuildersTest {

	@Test
	public void partsBuildersReadEveryEntry() throws Exception {
		Parts parts = new PartsBuilder().build(new JSONObject(
				"{\"parts\":[{\"id\":\"1\",\"title\":\"A\"},{\"id\":\"2\",\"title\":\"B\"},{\"id\":\"0\",\"title\":\"All\"}]}"));
		assertEquals(3, parts.parts.size());
		assertEquals("All", parts.parts.get(2).title);
		assertNull(new PartsBuilder().build(new JSONObject("{\"error\":true}")));
		assertEquals(1, new com.ku6.android.microfilm.api.impl.PartsBuilder().build(
				new JSONObject("{\"parts\":[{\"id\":\"1\",\"title\":\"A\"}]}")).parts.size());
	}

	@Test
	public void albumBuilderTakesTheVidFromTheLinkAndLeavesItOutWithoutOne() throws Exception {
		assertEquals("/abc12", new AlbumBuilder().build(
				new JSONObject("{\"id\":\"7\",\"link\":\"http://v.example/show/abc12.html\"}")).vid);
		assertNull(new AlbumBuilder().build(new JSONObject("{\"id\":\"8\"}")).vid);
		assertNull(new AlbumBuilder().build(new JSONObject("{\"id\":\"9\",\"link\":\"http://v.example/show.d/abc12\"}")).vid);
	}

	@Test
	public void liveupdateBuilderGivesNullWithoutVersionOrUrl() throws Exception {
		LiveupdateBuilder builder = new LiveupdateBuilder();
		assertNull(builder.build(new JSONObject("{\"ver\":0,\"url\":\"http://u/a.apk\"}")));
		assertNull(builder.build(new JSONObject("{\"ver\":3,\"url\":\"\"}")));
		assertNull(builder.build(new JSONObject("{\"error\":true,\"ver\":3,\"url\":\"http://u/a.apk\"}")));
		assertNull(builder.build(null));
		assertNotNull(builder.build(new JSONObject("{\"ver\":3,\"url\":\"http://u/a.apk\"}")));
	}
}
