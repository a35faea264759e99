/*
 * Asks whether to download the new version. On Download it shows a non-cancelable dialog with a
 * progress bar, copies apkUrl into update.apk under ConstValue.KU6_DIR on a background thread
 * while publishing percentages, then closes the dialog and opens the installer on the file. apkUrl
 * must be set before the user answers, since the download reads it only at that point.
 */
package com.ralledor.movieplayer.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.ku6.android.microfilm.R;
import com.ralledor.movieplayer.ConstValue;
import com.ralledor.movieplayer.tools.Ku6Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers the new version at apkUrl: on yes it downloads the APK into ConstValue.KU6_DIR behind a
 * progress dialog, then opens the installer on it.
 */
public class UpdateManager {

	public String apkUrl;

	private final Context mContext;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void checkUpdateInfo() {
		new AlertDialog.Builder(mContext)
				.setTitle("New version")
				.setMessage("A new version is available. Download it now?")
				.setPositiveButton("Download", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton("Later", null)
				.show();
	}

	private void showDownloadDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		// Final so that the task's callbacks can reach the bar and the dialog.
		final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
		final AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setTitle("Downloading")
				.setView(view)
				.setCancelable(false)
				.show();
		new AsyncTask<Void, Integer, File>() {
			@Override
			protected File doInBackground(Void... params) {
				// The same file name is used each time, so a new download replaces the last one.
				File apk = new File(ConstValue.KU6_DIR, "update.apk");
				try {
					apk.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					int done = 0;
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
						done += n;
						// getContentLength is -1 when the server sends no length, and then the bar
						// never moves; for example, 16384 of 65536 bytes gives 25.
						if (length > 0) {
							publishProgress(done * 100 / length);
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					return apk;
				} catch (IOException e) {
					Ku6Log.e("UpdateManager", e.toString());
					return null;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				progress.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(File apk) {
				// The dialog closes whether or not the download worked; a failure is only logged.
				dialog.dismiss();
				if (apk != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk), ConstValue.INSTALL_APK_MIME_TYPE);
					// NEW_TASK lets the start work when mContext is not an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
		}.execute();
	}
}
