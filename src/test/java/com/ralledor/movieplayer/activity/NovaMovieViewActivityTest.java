package com.ralledor.movieplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ku6.android.microfilm.R;
import com.ralledor.movieplayer.AppTestBase;
import com.ralledor.movieplayer.api.Album;
import com.ralledor.movieplayer.view.RateSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import host.Device;

public class NovaMovieViewActivityTest extends AppTestBase {

	private static final String STREAM = "http://v.videosite.example/fetchwebm/pCrane2.m3u8?rate=";
	private ActivityController<NovaMovieViewActivity> controller;
	private NovaMovieViewActivity movie;

	private void play(boolean fromWidget) throws Exception {
		Album album = new Album();
		album.id = "5002";
		album.title = "Paper Cranes";
		album.vid = "/pCrane2";
		Intent intent = new Intent(app, NovaMovieViewActivity.class).putExtra("album", album);
		if (fromWidget) {
			intent.putExtra("invoke_from_widget", true);
		}
		controller = Robolectric.buildActivity(NovaMovieViewActivity.class, intent).setup();
		movie = controller.get();
		waitFor("playback", this::playing);
	}

	private boolean playing() {
		return movie.findViewById(R.id.loadingView).getVisibility() == View.GONE;
	}

	private int position() {
		return players.get(players.size() - 1).getCurrentPosition();
	}

	private ShadowMediaPlayer player() {
		return shadowOf(players.get(players.size() - 1));
	}

	private void key(int code, int presses) {
		for (int i = 0; i < presses; i++) {
			movie.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		}
		movie.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		pass(0);
	}

	@Test
	public void playsTheAlbumAtTheFirstRateShowsTheControlsAndReportsTheStart() throws Exception {
		play(false);
		assertEquals(STREAM + "299", Device.address(players.get(0)));
		assertEquals(View.VISIBLE, movie.findViewById(R.id.back).getVisibility());
		assertEquals("Paper Cranes", ((TextView) movie.findViewById(R.id.title)).getText());
		assertTrue(movie.findViewById(R.id.slider).isEnabled());
		assertEquals("10:00", ((TextView) movie.findViewById(R.id.durationTime)).getText());
		waitFor("the start report", () -> received("POST m.videosite.example/statis.do data={\"ksid\":\"-1\""));
		assertTrue(received("\"vid\":\"\\/pCrane2\",\"categoryid\":\"5002\",\"isBeg\":true,\"isOL\":true,\"ttLen\":\"600\""));
		pass(2000);
		assertEquals(1, server.received().size());
	}

	@Test
	public void rateSwitchAndPauseResumeKeepThePosition() throws Exception {
		play(false);
		pass(20000);
		((RateSpinner) movie.findViewById(R.id.mySpinner)).setSelection(2);
		assertEquals(2, players.size());
		assertEquals(STREAM + "799", Device.address(players.get(1)));
		waitFor("the new rate", this::playing);
		assertTrue(position() >= 20000);

		pass(5000);
		controller.pause();
		int kept = position();
		controller.resume();
		waitFor("playback after resume", () -> player().getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(3, players.size());
		assertEquals(STREAM + "799", Device.address(players.get(2)));
		assertTrue(position() >= kept);
	}

	@Test
	public void sliderAndKeysSeekAndEnterPausesOrResumes() throws Exception {
		play(false);
		SeekBar slider = movie.findViewById(R.id.slider);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(slider).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(slider);
		drag.onProgressChanged(slider, 500, true);
		assertEquals("05:00", ((TextView) movie.findViewById(R.id.currentTime)).getText());
		drag.onStopTrackingTouch(slider);
		pass(0);
		int at = position();
		assertTrue(at >= 300000 && at < 301000);

		key(KeyEvent.KEYCODE_ENTER, 1);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
		key(KeyEvent.KEYCODE_ENTER, 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());

		at = position();
		key(KeyEvent.KEYCODE_DPAD_RIGHT, 2);
		assertEquals(at + 60000, position());
		key(KeyEvent.KEYCODE_DPAD_LEFT, 20);
		assertEquals(0, position());
		assertFalse(movie.isFinishing());
		key(KeyEvent.KEYCODE_DPAD_RIGHT, 20);
		assertTrue(movie.isFinishing());
	}

	@Test
	public void bufferingPausesAndRestarts() throws Exception {
		play(false);
		player().invokeInfoListener(701, 0);
		assertEquals(View.VISIBLE, movie.findViewById(R.id.loadingView).getVisibility());
		assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
		player().invokeInfoListener(702, 0);
		assertEquals(View.GONE, movie.findViewById(R.id.loadingView).getVisibility());
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
	}

	@Test
	public void backSendsTheEndReportWithSecondsAndPercentage() throws Exception {
		play(false);
		pass(45000);
		movie.onBackPressed();
		waitFor("the end report", () -> received("\"isBeg\":false,\"isOL\":true,\"ttLen\":\"600\",\"plLen\":\"45\",\"plPer\":\"7\""));
		assertTrue(movie.isFinishing());
		assertTrue(shadowOf(movie).getNextStartedActivity() == null);
	}

	@Test
	public void anErrorSendsTheFailReportAndCloses() throws Exception {
		play(false);
		player().invokeErrorListener(1, 0);
		waitFor("the fail report", () -> received("GET m.videosite.example/reportPlayFail.do?"));
		assertTrue(received("vid=/pCrane2") && received("uid=-1"));
		assertEquals(View.GONE, movie.findViewById(R.id.loadingView).getVisibility());
		assertTrue(movie.isFinishing());
	}

	@Test
	public void completionClosesWithAToastWhenOffline() throws Exception {
		play(false);
		Device.offline(app);
		player().invokeCompletionListener();
		assertTrue(movie.isFinishing());
		assertEquals(app.getString(R.string.NetError), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startedFromTheWidgetTheCloseButtonOpensTheGrid() throws Exception {
		play(true);
		movie.findViewById(R.id.close).performClick();
		assertTrue(movie.isFinishing());
		assertEquals(NovaGridViewActivity.class.getName(),
				shadowOf(movie).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().destroy();
		pass(6000);
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
