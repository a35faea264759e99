/*
 * Splash screen that reads a channel tag from the app's manifest metadata, starts reporting, then
 * loads start-up data off the main thread before opening the grid screen. The parts list comes
 * from the private file "parts" when it can be read; otherwise it comes from the network and is
 * then written to that file. One part is picked at random, and its albums are fetched and cached.
 * The task's Boolean decides in onPostExecute whether NovaGridViewActivity is started, and the
 * activity finishes either way.
 */
package com.ralledor.movieplayer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Toast;

import com.ku6.android.microfilm.R;
import com.ralledor.movieplayer.ConstValue;
import com.ralledor.movieplayer.api.Albums;
import com.ralledor.movieplayer.api.Part;
import com.ralledor.movieplayer.api.Parts;
import com.ralledor.movieplayer.api.WSError;
import com.ralledor.movieplayer.api.impl.Get2Api;
import com.ralledor.movieplayer.tools.Ku6Log;
import com.ralledor.movieplayer.util.Network;
import com.ralledor.report.NovaReport;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
			try {
				ApplicationInfo appInfo = getPackageManager()
						.getApplicationInfo(getPackageName(),
								PackageManager.GET_META_DATA);
				// The value is split on underscores into three fields, so "a_b_c" sets client "a",
				// channel "b" and id "c". A missing key, or fewer than three pieces, throws into
				// the catch and leaves the ConstValue fields unchanged.
				String msg = appInfo.metaData.getString("APPSTORE_ID");
				String[] data = msg.split("_");
				ConstValue.CLIENTNAME = data[0];
				ConstValue.CHANNELNAME = data[1];
				ConstValue.CHANNELID = data[2];
				Ku6Log.d("dev", "msg = " + msg);
			} catch (Exception e) {
				Ku6Log.e("e", e.getMessage());
				e.printStackTrace();
			}
		// Reporting starts before load(), so it runs even when load ends the activity for lack of
		// a network.
		NovaReport.start(this);
		load();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void load() {
		// With no network the activity shows a short toast and finishes without starting the task.
		if (!Network.isNetworkAvailable()) {
			Toast.makeText(getApplicationContext(), R.string.NetError, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		PartLoadingDialog partLoadingDialog = new PartLoadingDialog();
		partLoadingDialog.execute();
	}
	
	private class PartLoadingDialog extends AsyncTask<Void, WSError, Boolean> {
		/**
		 * Holds the parts from the cache or the network and carries them from the loading step to
		 * the random pick.
		 */
		Parts _parts = null;

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Only true opens the grid, and finish() runs in both cases.
			if (result) {
				Intent intent = new Intent(WelcomeActivity.this, NovaGridViewActivity.class);
				WelcomeActivity.this.startActivity(intent);
			}
			
			WelcomeActivity.this.finish();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			Boolean flag = false;
			try {
				// Any read failure, such as no file yet or a class mismatch, is only printed and
				// leaves _parts null, so the network path runs.
				try {
					FileInputStream fis = openFileInput("parts");
					ObjectInputStream ois = new ObjectInputStream(fis);
					_parts = (Parts) ois.readObject();
					ois.close();
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The network is used only when no cached list was read, and nothing in this task
				// rewrites an existing "parts" file.
				if (_parts == null) {
					_parts = Get2Api.loadParts();
					// A null result or one without a parts list ends the task with false.
					if (_parts == null || _parts.parts == null)
						return false;

					// A write failure is only printed, and the fetched parts are still used for
					// this run.
					try {
						FileOutputStream fos = openFileOutput("parts", Context.MODE_PRIVATE);
						ObjectOutputStream oos = new ObjectOutputStream(fos);
						oos.writeObject(_parts);
						oos.close();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// nextInt(size) gives 0 to size-1, so 4 parts give an index from 0 to 3.
				Random rd = new Random(SystemClock.uptimeMillis());
				int part_idx = rd.nextInt(_parts.parts.size());
				Part part = _parts.parts.get(part_idx);

				// Albums are cached under the part id plus "albums", so id "7" gives file
				// "7albums", and only a non-empty list returns true.
				Albums _albums = Get2Api.loadAlbums(part.id);
				if (_albums != null && _albums.albums != null && _albums.albums.size() != 0) {
					try {
						FileOutputStream fos = openFileOutput(part.id + "albums", Context.MODE_PRIVATE);
						ObjectOutputStream oos = new ObjectOutputStream(fos);
						oos.writeObject(_albums);
						oos.close();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					flag = true;
				} else {
					flag = false;
				}
			} catch (WSError error) {
				flag = true;
			}
			return flag;
		}
	}

}
