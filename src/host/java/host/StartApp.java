/*
 * The Android host for the app, run by the README's start command: it starts the stand-in server
 * in stubs/, points the app at it, starts the app from its manifest's launcher intent as Android
 * would (Application, then the launcher activity), runs the main looper and the background tasks
 * until the app settles, and prints what each screen shows. -Dplay=N then taps album N of the
 * grid and plays it until -Dwatch seconds have passed, then presses back; -Dwidget places the
 * home-screen widget. The device (network, SIM, stream durations) is Device's; what the app writes
 * to standard error (its stack traces) goes to target/app-stderr.log.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ku6.android.microfilm.R;
import com.ku6.android.microfilm.widget.Ku6WidgetProvider;
import com.ralledor.movieplayer.api.Album;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/**
 * Runs the whole app as one Robolectric test so it gets a simulated Android device; the fields
 * hold what the steps of run share.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * Filled by the create listener set in run, in creation order; show prints the address of
	 * every one of them, so a player screen lists all players created so far, not only its own.
	 */
	private final List<android.media.MediaPlayer> players = new ArrayList<android.media.MediaPlayer>();
	/**
	 * Every activity opened, in order; run takes the last one as the grid and, at the end, pauses,
	 * stops and destroys those not yet destroyed.
	 */
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Toasts already printed; news prints only the latest text when the count grows, so two toasts
	 * within one 100 ms step show as one line.
	 */
	private int toastsSeen;
	/**
	 * Index into ShadowDialog's list of shown dialogs, up to which dialogs have been printed.
	 */
	private int dialogsSeen;
	private StubServer server;

	@Test
	public void run() throws Exception {
		// The server must answer before any activity opens, since the first screens send their
		// requests while they settle.
		server = new StubServer(new File("stubs/server/data"));
		server.start();
		server.pointAppHere();
		// From here on the app's stack traces go to the file, with autoflush so lines reach it
		// even if the run stops early, while say keeps printing to standard output.
		System.setErr(new PrintStream(new FileOutputStream("target/app-stderr.log"), true));
		// Registered before any activity opens so that no player is left out of the list.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Context app = RuntimeEnvironment.getApplication();
		Device.prepare(app);
		say("Application: " + app.getClass().getName());

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = open(launch);
		// Follows the chain of screens: each opened activity may start the next, and
		// getNextStartedActivity hands over that intent. An intent with no component, such as an
		// implicit view intent, ends the chain, because open needs a class name.
		while (activity != null) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			show(activity);
			if (next == null || next.getComponent() == null) {
				break;
			}
			activity = open(next);
		}
		// The last screen of the chain is taken as the grid; when no activity was opened, the play
		// step is skipped.
		Activity grid = controllers.isEmpty() ? null : controllers.get(controllers.size() - 1).get();
		String play = System.getProperty("play", "");
		if (grid != null && !play.isEmpty()) {
			GridView albums = grid.findViewById(R.id.albumsBackView);
			int position = Integer.parseInt(play);
			say("tap album " + position + " of the grid");
			// With a null view the grid's item listener still gets the position and id; ids equal
			// positions in the adapter, so -Dplay=2 taps the third album.
			albums.performItemClick(null, position, position);
			Intent next = shadowOf(grid).getNextStartedActivity();
			if (next != null) {
				Activity player = open(next);
				show(player);
				// -Dwatch is in seconds and is 30 when unset; for example, -Dwatch=5 settles 5000
				// ms, which is 50 steps of 100 ms.
				settle(Long.getLong("watch", 30) * 1000);
				say("press back after another " + Long.getLong("watch", 30) + " s");
				player.onBackPressed();
				settle(1000);
			}
		}
		if (System.getProperty("widget") != null) {
			say("place the home-screen widget");
			// createWidget builds the provider and runs its update with the widget layout; the
			// titles and pictures arrive during the following settle.
			int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Ku6WidgetProvider.class, R.layout.widget);
			settle(2000);
			View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
			// Slot i pairs texts[i] with images[i]; a slot whose image has a drawable is marked
			// [picture].
			int[] texts = { R.id.text0, R.id.text1, R.id.text2, R.id.text3 };
			int[] images = { R.id.image0, R.id.image1, R.id.image2, R.id.image3 };
			for (int i = 0; i < texts.length; i++) {
				ImageView image = widget.findViewById(images[i]);
				say("  widget " + i + ": " + ((TextView) widget.findViewById(texts[i])).getText()
						+ (image.getDrawable() != null ? " [picture]" : ""));
			}
		}
		say("the stand-in server received:");
		for (String request : server.received()) {
			say("  " + request);
		}
		for (ActivityController<? extends Activity> c : controllers) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		// Stopped after the teardown so that requests sent while activities close are still
		// answered.
		server.stop();
	}

	/**
	 * Resolves the explicit component to a class, runs create through resume with setup, records
	 * the controller and settles 3 s so the screen's first loads finish.
	 */
	private Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		say("");
		say("== " + type.getSimpleName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		settle(3000);
		return controller.get();
	}

	/** Runs the main looper and lets background work go on for about ms of app time. */
	private void settle(long ms) throws InterruptedException {
		// Each step is 100 ms of app time, rounded up: ms 3000 gives 30 steps and ms 150 gives
		// two. The 20 ms real sleep lets background threads run between steps, and news prints
		// whatever appeared after each step.
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			news();
		}
	}

	/** Prints toasts and dialogs that appeared since the last call. */
	private void news() {
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			say("toast: " + ShadowToast.getTextOfLatestToast());
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
			Dialog d = dialogs.get(dialogsSeen);
			// ProgressDialog extends AlertDialog, so it is tested first; dialogs of other kinds
			// are counted but not printed.
			if (d instanceof ProgressDialog) {
				say("dialog: " + shadowOf((ProgressDialog) d).getMessage());
			} else if (d instanceof AlertDialog) {
				ShadowAlertDialog s = shadowOf((AlertDialog) d);
				say("dialog: " + s.getTitle() + " - " + s.getMessage());
			}
		}
	}

	/**
	 * A screen is recognised by its views: partsBackView marks the grid and video_view the player;
	 * any other screen prints only its name.
	 */
	private void show(Activity activity) {
		say("screen " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed)" : ""));
		View parts = activity.findViewById(R.id.partsBackView);
		if (parts instanceof ViewGroup) {
			StringBuilder line = new StringBuilder("categories:");
			for (int i = 0; i < ((ViewGroup) parts).getChildCount(); i++) {
				Button b = (Button) ((ViewGroup) parts).getChildAt(i);
				// White text marks the selected category; the others are drawn in a different
				// color.
				line.append(" [").append(b.getText()).append(b.getCurrentTextColor() == 0xffffffff ? "*" : "").append(']');
			}
			say(line + "   (* selected)");
			Adapter adapter = ((AdapterView<?>) activity.findViewById(R.id.albumsBackView)).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				say("  album " + i + ": " + ((Album) adapter.getItem(i)).title);
			}
			if (activity.findViewById(R.id.failView).getVisibility() == View.VISIBLE) {
				say("failure view with its retry button");
			}
		}
		if (activity.findViewById(R.id.video_view) != null) {
			for (android.media.MediaPlayer p : players) {
				say("stream: " + Device.address(p));
			}
			// Controls count as shown when the back button is visible.
			say("title: " + ((TextView) activity.findViewById(R.id.title)).getText()
					+ ", controls " + (activity.findViewById(R.id.back).getVisibility() == View.VISIBLE ? "shown" : "hidden")
					+ ", loading view " + (activity.findViewById(R.id.loadingView).getVisibility() == View.VISIBLE ? "shown" : "hidden")
					+ ", time " + ((TextView) activity.findViewById(R.id.currentTime)).getText()
					+ " / " + ((TextView) activity.findViewById(R.id.durationTime)).getText());
		}
	}

	/**
	 * Goes to standard output, which run leaves alone when it redirects standard error.
	 */
	private static void say(String line) {
		System.out.println(line);
	}
}
