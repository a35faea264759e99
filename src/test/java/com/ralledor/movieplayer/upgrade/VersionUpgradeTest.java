package com.ralledor.movieplayer.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.ralledor.movieplayer.AppTestBase;
import com.ralledor.movieplayer.ConstValue;
import com.ralledor.movieplayer.activity.NovaGridViewActivity;
import com.ralledor.movieplayer.moviePlayerApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class VersionUpgradeTest extends AppTestBase {

	private int asked() {
		return count("/android/indexnew?version=1.0&appName=microfilm&channel=market");
	}

	/** The upgrade question, once shown. */
	private AlertDialog question() {
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof AlertDialog && "New version".equals(shadowOf((AlertDialog) shown).getTitle())) {
				return (AlertDialog) shown;
			}
		}
		return null;
	}

	@Test
	public void aNewerReleaseIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		NovaGridViewActivity grid = open(NovaGridViewActivity.class, new Intent());
		waitFor("the question", () -> question() != null);
		AlertDialog question = question();
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the download dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != question);
		assertEquals("Downloading", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		File apk = new File(ConstValue.KU6_DIR, "update.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(ConstValue.INSTALL_APK_MIME_TYPE, install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/microfilm-2.apk").toPath()), Files.readAllBytes(apk.toPath()));

		moviePlayerApp.getApplication().checkUpgrade(grid);
		pass(500);
		assertEquals(1, asked());
	}

	@Test
	public void theSameVersionIsNotOffered() throws Exception {
		server.catalog.getJSONObject("release").put("ver", 1);
		try {
			open(NovaGridViewActivity.class, new Intent());
			waitFor("the request", () -> asked() == 1);
			pass(1000);
			assertNull(question());
		} finally {
			server.catalog.getJSONObject("release").put("ver", 2);
		}
	}
}
