package com.ralledor.movieplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.mirovik.analytics.db.AnalyticsDBAdapter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.Device;
import stubs.StubServer;

/**
 * Runs the app as its manifest joins it, against the stand-in server, on a device with Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StubServer server;
	protected Application app;
	/** The platform players that the app created, in order. */
	protected final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void startApp() throws Exception {
		if (server == null) {
			server = new StubServer(new File("stubs/server/data"));
			server.start();
		}
		server.pointAppHere();
		server.clearReceived();
		server.statsStatus = 202;
		ReflectionHelpers.setStaticField(AnalyticsDBAdapter.class, "dbAdapter", null);
		app = RuntimeEnvironment.getApplication();
		Device.prepare(app);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Runs the main looper, 50 ms of app time a step, with background work going on, until done
	 * holds (10 s at most).
	 */
	protected void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			pass(50);
			Thread.sleep(20);
		}
		assertTrue("timed out waiting for " + what, done.getAsBoolean());
	}

	/** Lets ms of app time pass on the main looper. */
	protected void pass(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** How many requests the stand-in server received that contain part. */
	protected int count(String part) {
		int n = 0;
		for (String request : server.received()) {
			n += request.contains(part) ? 1 : 0;
		}
		return n;
	}

	protected boolean received(String part) {
		return count(part) > 0;
	}
}
