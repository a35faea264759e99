/*
 * Shows a two-column grid of albums for the selected part, with a row of part buttons above it,
 * and stores both lists as serialized files in app-private storage. On start, loadAlbums finds no
 * parts and hands off to loadParts. That method reads the "parts" file or, when the read fails and
 * a network is up, fetches the parts in PartLoadingDialog and writes the file. showParts builds
 * the buttons and, when no part is chosen yet, picks the first and calls loadAlbums again. That
 * call reads the part's album file or fetches it through AlbumLoadingDialog. Alongside this,
 * UpdateTask compares the installed version code with the one the server reports.
 */
package com.ku6.android.microfilm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ku6.android.microfilm.R;
import com.ku6.android.microfilm.util.Network;
import com.ralledor.movieplayer.adapter.AlbumsAdapter;
import com.ralledor.movieplayer.api.Album;
import com.ralledor.movieplayer.api.Albums;
import com.ralledor.movieplayer.api.Liveupdate;
import com.ralledor.movieplayer.api.Part;
import com.ralledor.movieplayer.api.Parts;
import com.ralledor.movieplayer.api.WSError;
import com.ralledor.movieplayer.api.impl.Get2Api;
import com.ralledor.movieplayer.util.UpdateManager;
import com.ralledor.movieplayer.view.LoadingDialog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class NovaGridViewActivity extends Activity {
	private GridView _albumsBackView;
	private LinearLayout _partsBackView;
	private AlbumsAdapter _albumsAdapter;
	private LinearLayout _failView;
	/**
	 * Null means not loaded; loadAlbums and loadParts test these to decide between reading a file,
	 * fetching, or loading parts first.
	 */
	private Albums _albums = null;
	private Parts _parts = null;
	private Part _part = null;
	/**
	 * Holds every button that showParts added, so the click listener can recolour all of them.
	 */
	public ArrayList<Button> _partViews = null;
	private UpdateManager _updateManager;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novapartview);

		_failView = (LinearLayout) findViewById(R.id.failView);

		_albumsBackView = (GridView) findViewById(R.id.albumsBackView);
		_albumsBackView.setNumColumns(2);
		_albumsAdapter = new AlbumsAdapter(this);
		_albumsBackView.setAdapter(_albumsAdapter);

		_albumsBackView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!Network.isNetworkAvailable()) {
					Toast.makeText(getApplicationContext(), R.string.NetError,
							Toast.LENGTH_SHORT).show();
				}else{
					// The album goes under the extra key "ablum", so the detail activity must read
					// that exact key.
					Album album = (Album) _albumsAdapter.getItem(position);
					Intent intent = new Intent();
					intent.putExtra("ablum", album);
					intent.setClass(NovaGridViewActivity.this,NovaMovieViewActivity.class);
					startActivity(intent);
				}
			}
		});

		_partsBackView = (LinearLayout) findViewById(R.id.partsBackView);
		_partViews = new ArrayList<Button>();
		
		// Assigned before the loadAlbums call below, because loadParts can run showParts at once
		// from the stored file, and showParts attaches this listener to each button.
		_selectPartView = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked button is highlighted and every other one reset before the network
				// check, so the selection changes even when offline.
				for (int i = 0; i < _partViews.size(); i++) {
					Button button = _partViews.get(i);
					if(button==v){
						button.setTextColor(Color.parseColor("#ffffff"));
						button.setBackgroundColor(Color.parseColor("#5f8903"));
					}else{
						button.setTextColor(Color.parseColor("#e2e5de"));
						button.setBackgroundColor(Color.parseColor("#82b33e"));
					}
				}
				if (!Network.isNetworkAvailable()) {
					Toast.makeText(getApplicationContext(), R.string.NetError,
							Toast.LENGTH_SHORT).show();
				}else{
					// The tag is the Part that showParts stored on the button.
					_part = (Part) v.getTag();
					loadAlbums();
				}
			}
		};
		
		Button retryButton = (Button) findViewById(R.id.retryButton);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retrying reruns the whole chain, starting from loadParts while _parts is still
				// null.
				loadAlbums();
			}
		});

		loadAlbums();
		
		UpdateTask updateTask = new UpdateTask();
		updateTask.execute();
	}

	View.OnClickListener _selectPartView;

	private void showAlbums() {
		// A null list shows the fail view; the loaders hide it again before each fetch.
		if (_albums == null) {
			_failView.setVisibility(View.VISIBLE);
		} else {
			_albumsAdapter.setList(_albums.albums);
		}
	}

	private void showParts() {
		if (_parts != null) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The screen width is split evenly, e.g. 720 px over 3 parts gives 240 px each;
			// integer division drops any remainder, so 7 parts get 102 px each and 6 px stay
			// unused.
			int w=dm.widthPixels / _parts.parts.size();
			for (int i = 0; i < _parts.parts.size(); i++) {
				Button cellView = (Button) getLayoutInflater().inflate(R.layout.novapartviewcell, null);
				
				cellView.setWidth(w);
				cellView.setText(_parts.parts.get(i).title);
				cellView.setOnClickListener(_selectPartView);
				cellView.setTag(_parts.parts.get(i));
				_partViews.add(cellView);
				_partsBackView.addView(cellView);
			}
			// The first part is picked only when none is selected, and that starts album loading;
			// _parts is now set, so loadAlbums does not turn back into loadParts.
			if (_part == null) {
				_part = _parts.parts.get(0);
				loadAlbums();
			}
		} else {
			_failView.setVisibility(View.VISIBLE);
		}
	}

	private void loadParts() {
		// Cleared first so a failed read leaves null, which the loading dialog checks afterwards.
		_parts = null;
		try {
			FileInputStream fis = openFileInput("parts");
			ObjectInputStream ois = new ObjectInputStream(fis);
			_parts = (Parts) ois.readObject();
			ois.close();
			fis.close();
			showParts();
		} catch (Exception e) {
			e.printStackTrace();
			if (!Network.isNetworkAvailable()) {
				Toast.makeText(getApplicationContext(), R.string.NetError,
						Toast.LENGTH_SHORT).show();
			}else{
				PartLoadingDialog partLoadingDialog = new PartLoadingDialog(this,R.string.loading_channels,R.string.failed_channels);
				_failView.setVisibility(View.GONE);
				partLoadingDialog.execute();
			}
		}
	}

	private void loadAlbums() {
		// The parts must exist first because the chosen part's id names the album file; after
		// loadParts, album loading goes on through showParts when it picks the first part.
		if (_parts == null) {
			loadParts();
			return;
		}
		_albums = null;
		try {
			// One file per part: the part id followed by "ablums".
			FileInputStream fis = openFileInput(_part.id+"ablums");
			ObjectInputStream ois = new ObjectInputStream(fis);
			_albums = (Albums) ois.readObject();
			ois.close();
			fis.close();
			showAlbums();
		} catch (Exception e) {
			// 讀取缓存异常
			e.printStackTrace();
			if (!Network.isNetworkAvailable()) {
				Toast.makeText(getApplicationContext(), R.string.NetError,
						Toast.LENGTH_SHORT).show();
			}else{
				AlbumLoadingDialog albumLoadingDialog = new AlbumLoadingDialog(this,R.string.loading_albums,R.string.failed_albums);
				_failView.setVisibility(View.GONE);
				albumLoadingDialog.execute();
			}
		}
	}

	private class PartLoadingDialog extends LoadingDialog<Void, Boolean> {
		Parts loadedParts = null;
		public PartLoadingDialog(Activity activity, int loadingMessageId,
				int failedMessageId) {
			super(activity, loadingMessageId, failedMessageId);
		}

		@Override
		public Boolean doInBackground(Void... v) {
			try {
				loadedParts = Get2Api.loadParts();
				// Only a non-empty result replaces _parts; a WSError is swallowed and true is
				// returned on both paths, so success is judged by whether _parts was set.
				if (null!=loadedParts&& null!=loadedParts.parts && loadedParts.parts.size()!=0) {
					_parts=loadedParts;
				}
				return true;
			} catch (WSError e) {
				return true;
			}
		}

		@Override
		public void doStuffWithResult(Boolean result) {
			// Runs showParts before the null check, so a failure shows the fail view and then the
			// failure message.
			showParts();
			if (_parts == null) {
				showfailMsg();
			} else {
				try {
					// Written so the next loadParts call can read it without a network; a failed
					// write is only logged.
					FileOutputStream fos = openFileOutput("parts", MODE_PRIVATE);
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(_parts);
					oos.close();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class AlbumLoadingDialog extends LoadingDialog<Void, Boolean> {
		Albums loadedAlbums = null;
		public AlbumLoadingDialog(Activity activity, int loadingMessageId,
				int failedMessageId) {
			super(activity, loadingMessageId, failedMessageId);
		}

		@Override
		public Boolean doInBackground(Void... v) {
			try {
				// Reads _part when the fetch runs, so the id is that of the part selected at that
				// moment.
				loadedAlbums = Get2Api.loadAlbums(_part.id);
				if (loadedAlbums != null && loadedAlbums.albums != null
						&& loadedAlbums.albums.size() != 0)
					_albums = loadedAlbums;
				return true;
			} catch (WSError e) {
				return true;
			}
		}

		@Override
		public void doStuffWithResult(Boolean result) {
			showAlbums();
			if (_albums == null) {
				showfailMsg();
			} else {
				try {
					// Uses the same name scheme as the read in loadAlbums.
					FileOutputStream fos = openFileOutput(_part.id+"ablums", MODE_PRIVATE);
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(_albums);
					oos.close();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Only the OK button calls the default back handling, which finishes the activity; Cancel
		// just closes the dialog.
		new AlertDialog.Builder(this).setTitle(R.string.exit_app)
				.setMessage(R.string.whether_exit_app)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NovaGridViewActivity.super.onBackPressed();
					}
				})
				.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
    
	public static void launch(Context c) {
    	Intent intent = new Intent(c, NovaGridViewActivity.class);
    	// If this activity is already in the task, the activities above it are cleared and it
    	// comes to the front.
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(intent);
	}
    
	public class UpdateTask extends AsyncTask<Void, WSError, Boolean>{
    	/**
    	 * Stays null when loadUpdate throws WSError, and then no update check follows.
    	 */
    	Liveupdate liveupdate;
    	
    	@Override
		public Boolean doInBackground(Void... params) {
			try {
				liveupdate = Get2Api.loadUpdate();
				return true;
			} catch (WSError e) {
				return true;
			}
		}
    	
    	@Override
		public void onPostExecute(Boolean result) {
    		super.onPostExecute(result);
    		if(liveupdate != null){
    			PackageInfo info = null;
				try {
					info = getPackageManager().getPackageInfo(getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				long currentVersion = info.versionCode;
	    		// Any difference counts, higher or lower, so a server version below the installed
	    		// one also starts the update manager.
	    		if(currentVersion != liveupdate.ver){
	            	_updateManager = new UpdateManager(NovaGridViewActivity.this);
	            	// The download URL is set before checkUpdateInfo is called.
	            	_updateManager.apkUrl = liveupdate.url;
	            	_updateManager.checkUpdateInfo();
	            }
    		}
    	}
    }
}
