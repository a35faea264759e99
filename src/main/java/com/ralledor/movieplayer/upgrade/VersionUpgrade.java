/*
 * Fetches the release description at url on a background thread and, back on the main thread,
 * compares its version with the installed versionCode. Only when the installed one is lower does
 * it pass the package address to UpdateManager and show its question. A failed request gives null
 * and ends without any message.
 */
package com.ralledor.movieplayer.upgrade;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.ralledor.movieplayer.api.Liveupdate;
import com.ralledor.movieplayer.api.WSError;
import com.ralledor.movieplayer.api.impl.Get2Api;
import com.ralledor.movieplayer.api.impl.LiveupdateBuilder;
import com.ralledor.movieplayer.util.UpdateManager;

/**
 * Asks the upgrade server for the newest release and offers it when its version is above the
 * installed versionCode.
 */
public class VersionUpgrade {

	private final Activity mActivity;

	public VersionUpgrade(Activity activity) {
		mActivity = activity;
	}

	public void requestVersion(final String url) {
		new AsyncTask<Void, Void, Liveupdate>() {
			@Override
			protected Liveupdate doInBackground(Void... params) {
				try {
					return new LiveupdateBuilder().build(Get2Api.getJSONObj(url));
				} catch (WSError e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Liveupdate update) {
				if (update == null) {
					return;
				}
				try {
					int current = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
					// Equal versions do nothing: installed 3 against offered 4 asks, while 4
					// against 4 does not.
					if (current < update.ver) {
						UpdateManager updateManager = new UpdateManager(mActivity);
						updateManager.apkUrl = update.url;
						updateManager.checkUpdateInfo();
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
}
