/*
 * Shows a row of category buttons above a grid of albums. Each list is read first from a
 * serialized cache file in private storage and is fetched through Get2Api only when that read
 * fails. loadAlbums is the single entry point: with no categories yet it goes through loadParts,
 * whose showParts builds one button per category and clicks the first. That click sets _part and
 * calls loadAlbums again, which now reads the "<id>albums" cache or starts AlbumLoadingDialog.
 * onCreate also sends an init report while ConstValue.sessionid is "-1", sends a channel report
 * with the device ANDROID_ID and triggers the app-wide upgrade check.
 */
package com.ralledor.movieplayer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ku6.android.microfilm.R;
import com.ralledor.movieplayer.ConstValue;
import com.ralledor.movieplayer.adapter.AlbumsAdapter;
import com.ralledor.movieplayer.api.Album;
import com.ralledor.movieplayer.api.Albums;
import com.ralledor.movieplayer.api.Liveupdate;
import com.ralledor.movieplayer.api.Part;
import com.ralledor.movieplayer.api.Parts;
import com.ralledor.movieplayer.api.WSError;
import com.ralledor.movieplayer.api.impl.Get2Api;
import com.ralledor.movieplayer.moviePlayerApp;
import com.ralledor.movieplayer.net.NetConfig;
import com.ralledor.movieplayer.net.NetParams;
import com.ralledor.movieplayer.util.Network;
import com.ralledor.movieplayer.util.UpdateManager;
import com.ralledor.movieplayer.view.LoadingDialog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

public class NovaGridViewActivity extends BasePage {
	/**
	 * Grid bound to _albumsAdapter; tapping an item opens NovaMovieViewActivity with that album.
	 */
	GridView albumsBackView;
    private LinearLayout _partsBackView;
	private LinearLayout _failView;

	/**
	 * Chooses between drawable backgrounds and plain colours when buttons are styled; stays false
	 * if the resource lookup fails.
	 */
	private boolean _targetIsTV;

	/**
	 * Null means not loaded or the last load failed; showAlbums and showParts show the fail view
	 * in that case.
	 */
	private Albums _albums = null;
	private Parts _parts = null;
	private Part _part = null;
	
	private AlbumsAdapter _albumsAdapter;
	
	private UpdateManager _updateManager;
	
	
	/**
	 * One button per category, in the same order as _parts.parts, kept so the click listener can
	 * restyle all of them.
	 */
	public ArrayList<Button> _partViews = null;
	
	/**
	 * One listener shared by every category button; it finds the chosen Part through the button's
	 * tag.
	 */
	Button.OnClickListener _selectPartView;

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novapartview);
		_failView = (LinearLayout)findViewById(R.id.failView);
		albumsBackView = (GridView)findViewById(R.id.albumsBackView);
		_albumsAdapter = new AlbumsAdapter(this);
		albumsBackView.setAdapter(_albumsAdapter);

		try{
			// The resource value 1 marks a TV build; any other value, or a failed lookup, leaves
			// _targetIsTV false.
			int targetGot = this.getResources().getInteger(R.integer.target_is_tv);
			_targetIsTV = (targetGot == 1);
		}catch(Exception e){
		}
		
		albumsBackView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Checks the network before opening the detail page, so an offline tap only shows
				// a toast.
				if (!Network.isNetworkAvailable()) {
					Toast.makeText(getApplicationContext(), R.string.NetError, Toast.LENGTH_SHORT).show();
					return;
				}
				
				Album album = (Album)_albumsAdapter.getItem(position);

				Intent intent = new Intent(NovaGridViewActivity.this, NovaMovieViewActivity.class);
				intent.putExtra("album", album);
				startActivity(intent);
			}
		});

		_partsBackView = (LinearLayout)findViewById(R.id.partsBackView);
		_partViews = new ArrayList<Button>();
		_selectPartView = new View.OnClickListener() {
			public void onClick(View v) {

				// Restyles every button on each click: the clicked one gets the selected text
				// colour and background, all others the normal ones.
				for(int i=0;i<_partViews.size();i++){
					Button button = _partViews.get(i);
					if(button == v){
						button.setTextColor(Color.parseColor("#ffffff"));
						if(_targetIsTV){
							button.setBackgroundResource(R.drawable.button_selected_bg);
						}else{
							button.setBackgroundColor(Color.parseColor("#5f8903"));
						}
					}else{
						button.setTextColor(Color.parseColor("#e2e5de"));
						if(_targetIsTV){
							button.setBackgroundResource(R.drawable.button_bg);
						}else{
							button.setBackgroundColor(Color.parseColor("#82b33e"));
						}
					}
					// The text size is reset on every button; a failed dimension lookup is ignored
					// and leaves the size unchanged.
					try{
						button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.button_item_text_size));
					}catch(Exception e){}			
				}

				// _part changes before the network check, so an offline click still selects the
				// category and a later retry loads that category.
				_part = (Part)v.getTag();
				if (!Network.isNetworkAvailable()) {
					Toast.makeText(getApplicationContext(), R.string.NetError, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// With _parts already set, loadAlbums goes straight to the album branch for the
				// new _part.
				loadAlbums();
			}
		};
		
		Button retryButton = (Button)findViewById(R.id.retryButton);
		retryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Retry re-enters loadAlbums, which resumes at whichever stage is missing:
				// categories when _parts is null, otherwise the albums of _part.
				loadAlbums();
			}
		});
		// The init report is sent only while the session id still has its initial value.
		if(ConstValue.sessionid.equals("-1")){
			requestInitNet();
		}
		// The channel report, the album load and the upgrade check start in this order; the
		// requests run on their own tasks, so their results can arrive in any order.
		reportChannelStat();
		loadAlbums();
        // The application object keeps a flag, so the upgrade check runs at most once per process
        // even if this activity is recreated.
        moviePlayerApp.getApplication().checkUpgrade(this);
	}

	private void showAlbums(){
		// A null list clears the grid and shows the fail view with its retry button.
		if(_albums == null){
			_albumsAdapter.clear();
			_failView.setVisibility(View.VISIBLE);
		}else{
			_failView.setVisibility(View.GONE);
			_albumsAdapter.setList(_albums.albums);
		}
	}

	/*
	 * 更新分类列表
	 */
	private void showParts(){

		if(_parts != null){
			// Each button takes an equal share of the row through weight 1, and its tag holds its
			// Part for the click listener.
			for (int i = 0; i < _parts.parts.size(); i++) {
				Button cellView;
				cellView = new Button(this);
				cellView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
				cellView.setText(_parts.parts.get(i).title);
				cellView.setOnClickListener(_selectPartView);
				cellView.setTag(_parts.parts.get(i));

				_partViews.add(cellView);
				_partsBackView.addView(cellView);
			}

			
			// With no category chosen yet, clicking the first button runs _selectPartView, which
			// sets _part and loads its albums; lists fetched from the network are accepted only
			// when non-empty, so index 0 exists for them.
			if(_part == null){
				Button cellView = _partViews.get(0);
				cellView.performClick();
			}
		}else{
			// A null _parts shows the fail view, whose retry button calls loadAlbums and thus
			// loadParts again.
			_failView.setVisibility(View.VISIBLE);
		}

	}

	/*
	 * 获取分类信息
	 */
	private void loadParts() {
		// Cleared first so that a failed cache read and a failed fetch both leave _parts null.
		_parts = null;
		
		//从缓存中读取
		try {
		       // Any exception while reading the cache, such as a missing file or an unreadable
		       // object, falls through to the network path below.
		       FileInputStream fis = openFileInput("parts");
		       ObjectInputStream ois = new ObjectInputStream(fis);
		       _parts =  (Parts) ois.readObject();
		       ois.close(); 
		       fis.close();
		       showParts();
		} catch (Exception e) {
			//如果出错重新读取
			e.printStackTrace();
			// Offline, only a toast is shown; nothing is loaded until the user clicks again or
			// retries.
			if (!Network.isNetworkAvailable()) {
				Toast.makeText(getApplicationContext(), R.string.NetError, Toast.LENGTH_SHORT).show();
				
			}else{
				PartLoadingDialog partLoadingDialog = new PartLoadingDialog(
						NovaGridViewActivity.this, 
						R.string.loading_channels, 
						R.string.failed_channels);
				// The fail view is hidden while the loading dialog runs; doStuffWithResult decides
				// whether it comes back.
				_failView.setVisibility(View.GONE);
				partLoadingDialog.execute();
			}
		}
	}

	/*
	 * 获取index列表
	 */
	private void loadAlbums() {
		// Albums depend on a selected category, so categories are loaded first; loadParts then
		// reaches loadAlbums again through the first button's click.
		if (_parts == null) {
			loadParts();
		}else{
			_albums = null;
			
			//读取缓存
			try {
			       // The cache file name is the category id followed by "albums", for example
			       // "7albums" for id 7, the same name AlbumLoadingDialog writes; as long as the
			       // file reads back, the network is not asked.
			       FileInputStream fis = openFileInput(_part.id + "albums");
			       ObjectInputStream ois = new ObjectInputStream(fis);
			       _albums =  (Albums) ois.readObject();
			       ois.close(); 
			       fis.close();
			       showAlbums();
			} catch (Exception e) {
				//如果缓存读取出错，重新联网
				e.printStackTrace();
				// Offline with no readable cache, only a toast is shown and _albums stays null.
				if (!Network.isNetworkAvailable()) {
					Toast.makeText(getApplicationContext(), R.string.NetError, Toast.LENGTH_SHORT).show();
					
				}else{
					AlbumLoadingDialog albumLoadingDialog = new AlbumLoadingDialog(
							NovaGridViewActivity.this, 
							R.string.loading_albums, 
							R.string.failed_albums);
					_failView.setVisibility(View.GONE);
					albumLoadingDialog.execute();
				}
			}
			
		}
	}

    @Override
    public void onBackPressed(){
        // Asks for confirmation first; only the OK button passes the back press on to the default
        // handling.
        new AlertDialog.Builder(NovaGridViewActivity.this)
                .setTitle(R.string.exit_app)
                .setMessage(R.string.whether_exit_app)
                .setPositiveButton(R.string.button_ok, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Calls the superclass version directly, because calling onBackPressed
                        // here would show the dialog again.
                        NovaGridViewActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton(R.string.button_cancel, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }
	
	
	/**
	 * Fetches categories in the background and accepts them into _parts only when the list is
	 * non-null and non-empty; a WSError is swallowed, so the Boolean result is always true and
	 * success is judged by _parts instead.
	 */
	private class PartLoadingDialog extends LoadingDialog<Void, Boolean> {
		Parts loadedParts = null;
		
		public PartLoadingDialog(Activity activity,
				int loadingMsg,
				int failMsg) {
			super(activity, loadingMsg, failMsg);
		}
		
	
		@Override
		public Boolean doInBackground(Void... params) {
			try {
				// Writes the outer field directly from the task, so showParts later sees the new
				// list without passing it along.
				loadedParts = Get2Api.loadParts();
				if (loadedParts != null && loadedParts.parts != null
						&& loadedParts.parts.size() != 0)
					_parts = loadedParts;				
			} catch (WSError e) {
			}

			return true;
		}
		
		@Override
		public void doStuffWithResult(Boolean result) {
			// showParts runs before the null check, so on failure it has already shown the fail
			// view when the failure message appears.
			showParts();
			
			if(_parts == null){
				showfailMsg();
			}else{
				try {
				       // The cache is written only after a successful fetch, with MODE_PRIVATE
				       // replacing any earlier "parts" file.
				       FileOutputStream fos = openFileOutput("parts", Context.MODE_PRIVATE);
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

	/**
	 * Same pattern as PartLoadingDialog, but for the albums of the selected _part; _albums is set
	 * only for a non-empty list.
	 */
	private class AlbumLoadingDialog extends LoadingDialog<Void, Boolean> {
		Albums loadedAlbums = null;
		
		public AlbumLoadingDialog(Activity activity,
				int loadingMsg,
				int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public void onPreExecute(){
			// Clears _albums before the dialog starts, so a failed fetch cannot leave an older
			// category's albums in place.
			_albums = null;
			super.onPreExecute();
		}
	
		@Override
		public Boolean doInBackground(Void... params) {
			try {
				// Uses _part.id, so _part must already be selected; the load reaches here through
				// loadAlbums after a category click.
				loadedAlbums = Get2Api.loadAlbums(_part.id);
				if (loadedAlbums != null && loadedAlbums.albums != null
						&& loadedAlbums.albums.size() != 0){
					_albums = loadedAlbums;
				}
			} catch (WSError e) {
			}

			return true;
		}
		
		@Override
		public void doStuffWithResult(Boolean result) {
			showAlbums();
			
			if(_albums == null){
				showfailMsg();
			}else{
				try {
				       // Caches under the same "<id>albums" name that loadAlbums reads, so the
				       // next visit to this category skips the network.
				       FileOutputStream fos = openFileOutput(_part.id + "albums", Context.MODE_PRIVATE);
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
	
	/*
	 * 初始化接口请求，上报设备信息
	 */
	private void requestInitNet() {
		// Builds action 3 from device details: screen size, OS version, language, model, SIM
		// operator, network type, connection type and app version name; each value is URL-encoded
		// into the static NetConfig.InitColumn.param map before sending.
		try{
			DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			TelephonyManager phoneMgr=(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);		
			ConnectivityManager  connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);  
			NetworkInfo netinfo = connectivityManager .getActiveNetworkInfo();
			
			NetParams params;
			params = new NetParams();
			params.setActionId(3);
			params.setActionUrl("http://m.movies.example/init.do");
			try {
				// An exception in any of these puts skips the remaining ones, but the request
				// below is still sent with whatever was already added.
				NetConfig.InitColumn.param.put("osVersion", URLEncoder.encode(Build.VERSION.RELEASE));
				NetConfig.InitColumn.param.put("language", URLEncoder.encode(this.getResources().getConfiguration().locale.getLanguage()));
				NetConfig.InitColumn.param.put("deviceModel", URLEncoder.encode(Build.MODEL));
				NetConfig.InitColumn.param.put("deviceResolution", URLEncoder.encode(screenWidth+"*"+screenHeight));
				NetConfig.InitColumn.param.put("networkOperator", URLEncoder.encode(phoneMgr.getSimOperatorName()));
				NetConfig.InitColumn.param.put("networkType", URLEncoder.encode(phoneMgr.getNetworkType() + ""));
				// With no active network, the connection type is reported as "WIFI".
				NetConfig.InitColumn.param.put("connType", URLEncoder.encode(netinfo==null?"WIFI":(netinfo).getTypeName()));
				NetConfig.InitColumn.param.put("clientVersion", URLEncoder.encode(getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The outer try also covers failures in the system-service and display lookups; those
			// are only logged and no request is sent.
			params.setParam(NetConfig.InitColumn.param);
			requestNetData(params);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/*
	 * 该接口用来报告渠道统计（设备id）
	 */
	private void reportChannelStat(){
		// The ANDROID_ID from secure settings is sent as deviceId with action 5.
		final String android_id = Settings.Secure.getString(this.getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		NetParams params;
		params = new NetParams();
		params.setActionId(5);
		params.setActionUrl("http://m.movies.example/reportChannelStat.do");
		
		// The param map is static, so its entries stay between calls and are overwritten key by
		// key.
		NetConfig.ReportChannelStat.param.put("deviceId", android_id);
		
		params.setParam(NetConfig.ReportChannelStat.param);
		requestNetData(params);
	}
    /**
     * Fetches a Liveupdate in the background and, after that, offers an update through
     * UpdateManager when the server version is newer; a WSError only leaves update null.
     */
    public class UpdateTask extends AsyncTask<Void, WSError, Boolean> {
        /*
         * 返回内容
         */
    	Liveupdate update;

        @Override
        public Boolean doInBackground(Void... params) {
      
            try {

                update = Get2Api.loadUpdate();
            } catch (WSError e) {

            }

            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        	
	        // A failed fetch leaves update null and nothing happens.
	        if(update != null)
	        {
	        	PackageInfo info = null;
				try {
					info = getPackageManager().getPackageInfo(
					    		getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
	        	long currentVersion = info.versionCode;
	        	
	        	// Compares the installed versionCode with the server's ver, for example 12 < 13
	        	// starts UpdateManager with update.url, while equal values do nothing.
	        	if(currentVersion<update.ver)
	        	{
	            	
	                _updateManager = new UpdateManager(NovaGridViewActivity.this);
	                _updateManager.apkUrl = update.url;
	                _updateManager.checkUpdateInfo();
	
	        	}
	        }
        }
    }

}
