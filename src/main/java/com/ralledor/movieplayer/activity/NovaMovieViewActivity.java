/*
 * Plays one album's video stream full screen and drives an overlay controller around the player.
 * onCreate wires the controller, reads the Album from the intent extras and calls playMovie, which
 * builds a stream URI from the album's vid and the chosen rate, then starts playback.
 * mPlayingChecker polls every 250 ms until the player reports a duration; it then hides the
 * loading view, shows the controller and sends one play-start report. mHandler2 runs the
 * controller's auto-hide and its once-a-second progress refresh. D-pad left and right build a seek
 * target in 30-second steps on key-down and apply it on key-up.
 */
package com.ralledor.movieplayer.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ku6.android.microfilm.R;
import com.ralledor.movieplayer.ConstValue;
import com.ralledor.movieplayer.api.Album;
import com.ralledor.movieplayer.api.Video;
import com.ralledor.movieplayer.api.Videos;
import com.ralledor.movieplayer.api.WSError;
import com.ralledor.movieplayer.api.impl.Get2Api;
import com.ralledor.movieplayer.moviePlayerApp;
import com.ralledor.movieplayer.net.NetConfig;
import com.ralledor.movieplayer.net.NetParams;
import com.ralledor.movieplayer.tools.IUtil;
import com.ralledor.movieplayer.tools.Ku6Log;
import com.ralledor.movieplayer.util.Network;
import com.ralledor.movieplayer.view.RateSpinner;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.Formatter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own player listener. Readiness is found by polling rather than through onPrepared,
 * and buffering is handled in onInfo.
 */
public class NovaMovieViewActivity extends BasePage implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener {

	private VideoView mVideoView;
	private Uri mUri;
	private Videos mVideos;
	private Album mAlbum;
	private int mVideoIndex;
	private View mloadingView;

	private RelativeLayout conVb;
	private LinearLayout conV;
	private TextView mTitle;
	private SeekBar mSlider;
	private TextView mDurationTime;
	private TextView mCurrentTime;
	private ImageButton mPlayButton;
	private ImageButton mPrevButton;
	private ImageButton mNextButton;
	private ImageButton mCloseButton;
	/**
	 * Cleared by the load task once a page returns fewer than 10 videos or no list at all.
	 */
	private boolean loadmore = true;
	private int mPageIndex = 0;
	/**
	 * Saved in onPause and before a rate switch; playMovie seeks here when it is above zero, and
	 * onResume seeks here after a real pause.
	 */
	private long mPositionWhenPaused = 0;
	private boolean mShowing = false;
	/**
	 * Target in milliseconds, computed while the slider is dragged and applied only when the touch
	 * ends.
	 */
	private long newposition;
	private RateSpinner mySpinner;
	/**
	 * Spinner index 0 to 3; rateValue turns it into the rate query value.
	 */
	private int _rateIndex = 0;
	private boolean _targetIsTV;
	/**
	 * True while the user drags the slider; setProgress and the SHOW_PROGRESS loop skip their
	 * updates meanwhile.
	 */
	private boolean mDragging;
	
	/**
	 * Has no handleMessage; it only carries mPlayingChecker posts, which onPause and onError clear
	 * with removeCallbacksAndMessages.
	 */
	Handler mHandler1 = new Handler() {
	};

	Runnable mPlayingChecker = new Runnable() {
		public void run() {
			if (mVideoView.isPlaying() && mVideoView.getDuration() > 0) {
				mloadingView.setVisibility(View.GONE);
				show();
				// VVreported limits the start report to once per activity; onBackPressed sends its
				// end report only when this flag is set.
				if (!VVreported) {
					// Duration is in milliseconds, so 95,400 ms is reported as "95" seconds, with
					// empty play length and percent.
					notifyServerPlayStart(true, true, String.valueOf(mVideoView.getDuration() / 1000), "", "");
					VVreported = true;
				}
				mSlider.setEnabled(true);
			} else {
				// Not playing yet or no duration known, so check again in 250 ms; onPause and
				// onError stop this loop.
				mHandler1.postDelayed(mPlayingChecker, 250);
			}
		}
	};

	private static final int sDefaultTimeout = 5000;
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private boolean hasPaused = false;

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		
	}

	/**
	 * onCreate calls this after initControllerView, so listeners set there must not use mVideoView
	 * until later events. mVideoView is first assigned here.
	 */
	private void initResourceRefs() {
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnInfoListener(this);
		mVideoView.requestFocus();

		conVb = (RelativeLayout) findViewById(R.id.back);
		conV = (LinearLayout) findViewById(R.id.mediacontroller);
		conV.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				toggleMediaControlsVisiblity();
				// Returning false lets the touch continue to other handlers after the controller
				// is toggled.
				return false;
			}
		});
		mloadingView = findViewById(R.id.loadingView);
		mVideoIndex = 0;
	}
	
	private void initControllerView() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("流畅");
		adapter.add("标清");
		adapter.add("高清");
		adapter.add("超清");
		
		mySpinner = (RateSpinner) findViewById(R.id.mySpinner);

		// Resource lookup can throw when the integer is not defined; playback then falls back to
		// the non-TV layout with the rate spinner shown.
		try {
			int targetTV = getResources().getInteger(R.integer.target_is_tv);
			_targetIsTV = targetTV == 1 ? true : false;
		} catch (Exception e) {
			_targetIsTV = false;
		}

		if (_targetIsTV) {
			mySpinner.setVisibility(View.GONE);
		}
		
		mySpinner.setAdapter(adapter);
		mySpinner.setFocusable(false);
		mySpinner.setAdapter(adapter);
		mySpinner.setOnSelectedListener(new RateSpinner.OnSelectedListener() {
			@Override
			public void onItemSelected(int selectedPosition) {
				Ku6Log.d("@@@@@@@@@", "onItemSelected");
				// Reselecting the current rate does nothing; only a change restarts the stream.
				if (_rateIndex != selectedPosition) {
					if (mVideoView.getCurrentPosition() > 0) { // 如果正在播，先记住位置
						mPositionWhenPaused = mVideoView.getCurrentPosition();
					}
					// 切换码率前先隐藏画面
					mVideoView.setVisibility(View.INVISIBLE);
					
					_rateIndex = selectedPosition;
					// playMovie rebuilds the URL with the new rate and seeks back to
					// mPositionWhenPaused.
					playMovie();
				}
			}
		});
		
		mTitle = (TextView) findViewById(R.id.title);
		mPlayButton = (ImageButton) findViewById(R.id.play);
		mPrevButton = (ImageButton) findViewById(R.id.prev);
		mPrevButton.setVisibility(View.GONE);
		mNextButton = (ImageButton) findViewById(R.id.next);
		mNextButton.setVisibility(View.GONE);
		mCloseButton = (ImageButton) findViewById(R.id.close);
		mSlider = (SeekBar) findViewById(R.id.slider);
		mDurationTime = (TextView) findViewById(R.id.durationTime);
		mCurrentTime = (TextView) findViewById(R.id.currentTime);

		mPlayButton.requestFocus();

		mPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				doPauseResume();
				show(sDefaultTimeout);
			}
		});

		mPrevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				playPrev();
			}
		});

		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playNext();
			}
		});
		
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});

		mSlider.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 不能拖动时屏蔽进度条的触摸
				return mVideoView.canSeekBackward() && mVideoView.canSeekForward() ? false : true;
			}
		});

		mSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				// A one-hour timeout keeps the controller up during the drag. Removing
				// SHOW_PROGRESS stops the periodic refresh from moving the thumb under the finger.
				show(3600000);
				mDragging = true;
				mHandler2.removeMessages(SHOW_PROGRESS);
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
				if (fromuser) {
					// Progress runs 0 to 1000. For example, a 120,000 ms duration at progress 250
					// gives 30,000 ms, shown as "00:30".
					newposition = (mVideoView.getDuration() * progress) / 1000;
					if (null != mCurrentTime)
						mCurrentTime.setText(stringForTime((int) newposition));
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {	
				mVideoView.seekTo(newposition);
				mDragging = false;
				setProgress();
				updatePausePlay();
				show(sDefaultTimeout);
				mHandler2.sendEmptyMessage(SHOW_PROGRESS);
				// A drag to or past the end is handled as if playback had completed, which
				// finishes the activity.
				if(newposition >= mVideoView.getDuration()){
					onCompletion(null);
				}
			}
		});
		
		// The 0 to 1000 range matches the per-mille math in setProgress, setProgressTemp and
		// onProgressChanged.
		mSlider.setMax(1000);
		mFormatBuilder = new StringBuilder();
		// The Formatter appends into mFormatBuilder; stringForTime clears the builder before each
		// use.
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		android.view.Window win = getWindow();
		win.setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.novamovieview);

		// Controller wiring and playback happen only when initMediaEngine returns true; otherwise
		// the layout stays without listeners.
		if (moviePlayerApp.getApplication().initMediaEngine(this)) {
			initControllerView();
			initResourceRefs();
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// Expects an Album under "album". A missing "invoke_from_widget" reads as false.
			mAlbum = (Album) bundle.getSerializable("album");
			mInvokeFromWidget = bundle.getBoolean("invoke_from_widget");

			playMovie();
			show(mAlbum.title);
		}
	}
	
	private void playMovie() {
		// The slider stays disabled until mPlayingChecker sees real playback.
		mSlider.setEnabled(false);

		new Throwable().printStackTrace();

		// The rate value comes from the spinner index through rateValue.
		String url = "http://v.videosite.example/fetchwebm" + mAlbum.vid + ".m3u8?rate=" + rateValue(_rateIndex);

		Ku6Log.d("@@@@@@@@@@@", "url=" + url);
		Ku6Log.d("@@@@@@@@@", "video link: " + mAlbum.link);

		mUri = Uri.parse(url);
		mVideoView.setVideoURI(mUri);

		// Resumes from the saved position after a rate switch or a pause; on a first start the
		// value is 0 and no seek happens.
		if (mPositionWhenPaused > 0) {
			mVideoView.seekTo(mPositionWhenPaused);
		}
		
		mVideoView.start();
		mloadingView.setVisibility(View.VISIBLE);
		mVideoView.setVisibility(View.VISIBLE);
		// The controller stays hidden while loading; mPlayingChecker shows it once playback
		// starts.
		hide();
		mHandler1.postDelayed(mPlayingChecker, 250);
	}
	
	private void playPrev() {
	}
	
	private void playNext() {
	}
	
	private void loadVideos() {
		load loadTask = new load();
		loadTask.execute();
	}

	/**
	 * Fetches the next page of the album's videos through Get2Api and appends it to mVideos, then
	 * restarts playback with playMovie.
	 */
	public class load extends AsyncTask<Void, WSError, Boolean> {
		Videos newVideos;

		public void onPreExecute() {

			// The page number is raised on the UI thread before the fetch, so the first load asks
			// for page 1.
			mPageIndex++;
			super.onPreExecute();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			Boolean success = false;
			try {
				success = true;
				newVideos = Get2Api.loadVideos(mAlbum.id, mPageIndex);
			} catch (WSError e) {

			}
			return success;
		}

		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A null result, as after a caught WSError, leaves every field unchanged.
			if (newVideos != null) {
				if (newVideos.videos != null) {
					if (mVideos != null) {
						for (Video video : newVideos.videos) {
							mVideos.videos.add(video);
						}
					} else {
						mVideos = newVideos;
					}
					// A page with fewer than 10 entries is treated as the last one.
					if (newVideos.videos.size() < 10) {
						loadmore = false;
					}
				} else {
					loadmore = false;
					mVideoIndex = 0;
					// An empty response undoes the page increment so the same page can be asked
					// for again.
					mPageIndex--;
				}
				if (mVideos != null && mVideos.videos != null) {
					playMovie();
				} else {
					Toast.makeText(NovaMovieViewActivity.this, R.string.video_not_found, Toast.LENGTH_LONG).show();
					finish();
				}
			}
		}
	}
	
	/**
	 * Resolves the URL of the video at mVideoIndex for the current rate off the UI thread, then
	 * starts it.
	 */
	public class play extends AsyncTask<Void, WSError, Boolean> {
		String url;

		@Override
		public Boolean doInBackground(Void... params) {
			Boolean success = false;
			if (mVideos != null && mVideos.videos != null) {
				url = mVideos.videos.get(mVideoIndex).getVideoUrl(_rateIndex);
				success = true;
			}
			return success;
		}

		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result != null && url != null) {
				mUri = Uri.parse(url);
				mVideoView.setVideoURI(mUri);
				mVideoView.start();
				mVideoView.setVisibility(View.VISIBLE);
				hide();
				mHandler1.postDelayed(mPlayingChecker, 250);
			}
		}
	}
	
	@Override
	public void onPause() {
		// onResume restores the position only when hasPaused is set, so the first resume after
		// onCreate does not seek.
		hasPaused = true;
		mHandler1.removeCallbacksAndMessages(null);
		if (mVideoView != null) {
			// The position is read before suspend, while the player can still report it.
			mPositionWhenPaused = mVideoView.getCurrentPosition();
			mVideoView.suspend();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (hasPaused) {
			mloadingView.setVisibility(View.VISIBLE);
			//进度条移动
			mVideoView.seekTo(mPositionWhenPaused);
			mVideoView.resume();
			mHandler1.postDelayed(mPlayingChecker, 250);
		}
	}
	
	private boolean mInvokeFromWidget;
	@Override
	public void onBackPressed() {
		//只有有一次真正起播的行为才汇报给服务器
		if(mVideoView.getDuration() > 0 && VVreported){
			int plLen = (int)(mVideoView.getCurrentPosition() / 1000);
			// For example, a 45,000 ms position in a 180,000 ms video gives plLen 45, ttLen 180
			// and plPer 25.
			int plPer = Math.round(plLen * 100 / (mVideoView.getDuration() / 1000));
			notifyServerPlayStart(false, true, String.valueOf(mVideoView.getDuration() / 1000), String.valueOf(plLen), String.valueOf(plPer));
		}
		
		mVideoView.stopPlayback();
		// When started from a widget, leaving reopens the grid activity.
		if(mInvokeFromWidget){
			Intent intent = new Intent(this,NovaGridViewActivity.class);
			startActivity(intent);
		}
		super.onBackPressed();
	}
	

	@Override
	public void onDestroy() {
		if (mVideoView != null)
			mVideoView.stopPlayback();
		// Pending FADE_OUT and SHOW_PROGRESS messages would otherwise touch views after destroy.
		mHandler2.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Stops polling and reports the failure, then ends the activity through onCompletion.
		// Returning true marks the error as handled.
		mHandler1.removeCallbacksAndMessages(null);
		mloadingView.setVisibility(View.GONE);
		notifyServerPlayFailNet();
		onCompletion(mp);
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Both branches finish; the offline branch also shows a network error toast.
		if(!Network.isNetworkAvailable()){
			Toast.makeText(getApplicationContext(), R.string.NetError, Toast.LENGTH_SHORT).show();
			this.finish();
		}else{
			//横屏观看完毕,退出程序
			this.finish();
		}
		
		if(mInvokeFromWidget){
			Intent intent = new Intent(this,NovaGridViewActivity.class);
			startActivity(intent);
		}
	}
	
	private Handler mHandler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FADE_OUT:
				// Hides only while playing; when paused it re-checks every 500 ms, so the
				// controller stays on screen during a pause.
				if (mVideoView.isPlaying()) {
					hide();
				} else {
					Message msgRep = obtainMessage(msg.what);
					sendMessageDelayed(msgRep, 500);
				}
				break;
			case SHOW_PROGRESS:
				Ku6Log.d("@@@@@@@@@@@","video is playing: " + mVideoView.isPlaying());
				// The loop ends while dragging, when the controller is hidden, or when playback
				// stops; show restarts it.
				if (!mDragging && mShowing && mVideoView.isPlaying()) {
					long pos = setProgress();
					msg = obtainMessage(SHOW_PROGRESS);
					// Aligns the next refresh to the next whole second. For example, a position of
					// 12,340 ms gives a 660 ms delay.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
				}
				break;
			}
		}
	};

	private void toggleMediaControlsVisiblity() {
		if (mShowing) {
			hide();
		} else {
			show();
		}
	}

	public void show() {
		show(sDefaultTimeout);
	}
	
	public void show(String mediaName) {
		mTitle.setText(mediaName);
	}

	/**
	 * A timeout of 0 skips scheduling a new FADE_OUT and leaves any queued one in place.
	 */
	public void show(int timeout) {
		conVb.setVisibility(View.VISIBLE);
		setProgress();
		mPlayButton.requestFocus();
		mShowing = true;
		updatePausePlay();
		mHandler2.sendEmptyMessage(SHOW_PROGRESS);
		Message msg = mHandler2.obtainMessage(FADE_OUT);
		if (timeout != 0) {
			mHandler2.removeMessages(FADE_OUT);
			mHandler2.sendMessageDelayed(msg, timeout);
		}
	}

	public void hide() {

		// 隐藏控制栏
		conVb.setVisibility(View.GONE);

		// The mShowing guard keeps repeated hides from clearing messages again.
		if (mShowing) {
			try {
				mHandler2.removeMessages(SHOW_PROGRESS);
			} catch (IllegalArgumentException ex) {
				Ku6Log.w("MediaController", "already removed");
			}
			mShowing = false;
		}
	}

	StringBuilder mFormatBuilder;
	Formatter mFormatter;

	/**
	 * For example, 3,725,000 ms gives "1:02:05" and 65,000 ms gives "01:05".
	 */
	private String stringForTime(long ms) {
		long totalSeconds = ms / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;

		// Formatter appends to the shared builder, so it must be emptied first or the texts would
		// pile up.
		mFormatBuilder.setLength(0);
		if (hours > 0) {
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	/**
	 * Returns the current position in milliseconds, or 0 while a key is held. That keeps the
	 * pending seek target drawn by setProgressTemp on screen.
	 */
	private long setProgress() {
		long position = 0;
		if(isOnkeydown){			
			return 0;
		}
		if (mVideoView != null && !mDragging) {
			position = mVideoView.getCurrentPosition();
			long duration = mVideoView.getDuration();
			if (duration > 0) {
				// Per-mille of duration; for example, 30,000 of 120,000 ms gives 250.
				long pos = 1000 * position / duration;
				mSlider.setProgress((int) pos);
			}
			mDurationTime.setText(stringForTime(duration));
			mCurrentTime.setText(stringForTime(position));
		}

		return position;
	}

	public void updatePausePlay() {
		if (mVideoView.isPlaying())
			mPlayButton.setBackgroundResource(R.drawable.btn_pause_selector);
		else
			mPlayButton.setBackgroundResource(R.drawable.btn_play_selector);
	}
	
	private void doPauseResume() {
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		} else {
			mVideoView.start();
		}
		updatePausePlay();
	}
	
	/**
	 * Sends the failure report with action id 7, the album vid and a uid of "-1", using the
	 * NetConfig.NotifyPlayFail.param map.
	 */
	private void notifyServerPlayFailNet() {
		NetParams params = new NetParams();
		params.setActionId(7);
		params.setActionUrl("http://m.videosite.example/reportPlayFail.do");

		NetConfig.NotifyPlayFail.param.put("vid", mAlbum.vid);
		String userId = "-1";
		NetConfig.NotifyPlayFail.param.put("uid",userId);
		params.setParam(NetConfig.NotifyPlayFail.param);
		requestNetData(params);
	}
	
	/**
	 * Posts the JSON text as the "data" field with action id 6.
	 */
	private void notifyServerPlayNet(String jsonStr) {
		NetParams params = new NetParams();
		params.setActionId(6);
		params.setActionUrl("http://m.videosite.example/statis.do");
		params.setSubmit("post");
		NetConfig.NotifyPlay.param.put("data", jsonStr);
		params.setParam(NetConfig.NotifyPlay.param);
		requestNetData(params);
	}
	
	private boolean VVreported = false;//是否已汇报

	/**
	 * Wraps one play record in a one-element videoPlay array with session and client fields. isBeg
	 * is true for the start report, whose plLen and plPer are empty, and false for the end report.
	 * Any JSON error is caught and printed.
	 */
	private void notifyServerPlayStart(boolean isBeg,boolean isOl, String ttLen,String plLen,String plPer) {
		try 
		{			
			JSONObject json = null;
			JSONArray videoPlay = null;
			JSONObject videonotify = null;
			videonotify = new JSONObject();
			videonotify.put("vid", mAlbum.vid);
			videonotify.put("categoryid", mAlbum.id);
			videonotify.put("isBeg", isBeg);
			videonotify.put("isOL", isOl);
			videonotify.put("ttLen", ttLen);
			videonotify.put("plLen", plLen);
			videonotify.put("plPer", plPer);
			videonotify.put("logTime", IUtil.getDateFromMillisecond(System.currentTimeMillis()));

			videoPlay = new JSONArray();
			videoPlay.put(videonotify);
			json = new JSONObject();
			json.put("ksid", ConstValue.sessionid);
			json.put("ct", "1");
			json.put("clientName", ConstValue.CLIENTNAME);
			json.put("videoPlay", videoPlay);
			notifyServerPlayNet(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Indexes outside 0 to 3 fall back to the same value as index 0.
	 */
	private int rateValue(int index) {
		int tempRate;
		switch (index) {
		case 0:
			tempRate = 299;
			break;
		case 1:
			tempRate = 450;
			break;
		case 2:
			tempRate = 799;
			break;
		case 3:
			tempRate = 1500;
			break;
		default:
			tempRate = 299;	
	    }
		return tempRate;
	}

	// 快进/快退
	public void fastBackward() {
		// Runs on key-up; a target at or below zero seeks to the start.
		if(tempCurrentPosition<=0){
			mVideoView.seekTo(0);
		}else{
			mVideoView.seekTo(tempCurrentPosition);
		}
	}

	/**
	 * A target at or past the duration ends the activity instead of seeking.
	 */
	public void fastForward() {
		
		
		if(tempCurrentPosition>=mVideoView.getDuration()){
			finish();
		}else{
			mVideoView.seekTo(tempCurrentPosition);
		}
	}
	
	Handler mHandler3 = new Handler();
	/**
	 * Draws the pending key-seek target instead of the player position; the work is posted to
	 * mHandler3.
	 */
	private void setProgressTemp() {
		Log.i("zsn", "onKeyDown setProgressTemp");
		mHandler3.post(new Runnable() {
			@Override
			public void run() {
			if (mVideoView != null && !mDragging) {
				long position = tempCurrentPosition;
				long duration = mVideoView.getDuration();
				if (duration > 0) {
					long pos = 1000 * position / duration;
					mSlider.setProgress((int) pos);
				}
				if(position>0&&position<=duration)
				mCurrentTime.setText(stringForTime(position));
				mDurationTime.setText(stringForTime(duration));
			}
			}
		});  
	}
	
	/**
	 * 0 means no key seek in progress; onKeyUp resets it after every key.
	 */
	long tempCurrentPosition;

	public void prepareFastForward() {
		mVideoView.pause();
		mloadingView.setVisibility(View.VISIBLE);
		// The first press starts from the live position. At 40,000 ms the first press gives
		// 70,000, and a held-key repeat gives 100,000.
		if(tempCurrentPosition==0){
			tempCurrentPosition = tempCurrentPosition + mVideoView.getCurrentPosition()+30000;
		}else{
			tempCurrentPosition = tempCurrentPosition + 30000;
		}
		setProgressTemp();
	}

	public void preparefastBackward() {
		// Pauses so the target can build up over repeats; the seek itself waits for key-up.
		mVideoView.pause();
		mloadingView.setVisibility(View.VISIBLE);
		if(tempCurrentPosition==0){
			tempCurrentPosition = tempCurrentPosition+mVideoView.getCurrentPosition() -30000;
		}else{
			tempCurrentPosition = tempCurrentPosition - 30000;
		}
		setProgressTemp();

	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i("zsn","onKeyUp"+keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			fastBackward();
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			fastForward();
			break;

		default:
			break;
		}
		tempCurrentPosition=0;
		isOnkeydown = false;
		return super.onKeyUp(keyCode, event);
	}
	
	boolean mSeeking;
	long mStartSeekPos;
	long mLastSeekEventTime;
	private boolean isOnkeydown;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("zsn", "onKeyDown" + keyCode);
		// Set for every key until key-up, so setProgress stops updating the slider.
		isOnkeydown = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
			playNext();
			break;

		case KeyEvent.KEYCODE_DPAD_UP:
			playPrev();
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:
			preparefastBackward();
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			prepareFastForward();
			break;

		case KeyEvent.KEYCODE_ENTER:
			// Enter toggles playback only while the controller is visible.
			if (mShowing) {
				doPauseResume();
			}

		}
		// Every key press shows the controller and resets its 5-second auto-hide.
		show(sDefaultTimeout);
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * When repcnt is 0, records the start position. Later calls seek back by the held time, at 10x
	 * for the first 5 seconds and 40x after; for example, a delta of 7,000 gives 50,000 + 2,000 ×
	 * 40 = 130,000 ms. A seek is sent only after the offset grows by more than 250, or when repcnt
	 * is negative.
	 */
	private void scanBackward(int repcnt, long delta) {
		if (repcnt == 0) {
			mStartSeekPos = mVideoView.getCurrentPosition();
			mLastSeekEventTime = 0;
			mSeeking = false;
		} else {
			mSeeking = true;
			long offset;
			if (delta < 5000) {
				// seek at 10x speed for the first 5 seconds
				offset = delta * 10;
			} else {
				// seek at 40x after that
				offset = 50000 + (delta - 5000) * 40;
			}
			long newpos = mStartSeekPos - offset;
			if (newpos < 0) {
				// Going past the start calls playPrev and adds the duration to both the start and
				// the target.
				playPrev();
				long duration = mVideoView.getDuration();
				mStartSeekPos += duration;
				newpos += duration;
			}
			if (offset - mLastSeekEventTime > 250 || repcnt < 0) {
				mVideoView.seekTo(newpos);
				mLastSeekEventTime = offset;
			}
		}
	}

	private void scanForward(int repcnt, long delta) {
		Ku6Log.d("@@@@@@@@@@@@@@","rep cnt " + repcnt + ", delta " + delta);
		if (repcnt == 0) {
			mStartSeekPos = mVideoView.getCurrentPosition();
			mLastSeekEventTime = 0;
			mSeeking = false;
		} else {
			mSeeking = true;
			long offset;
			if (delta < 5000) {
				// seek at 10x speed for the first 5 seconds
				offset = delta * 10;
			} else {
				// seek at 40x after that
				offset = 50000 + (delta - 5000) * 40;
			}
			long newpos = mStartSeekPos + offset;
			long duration = mVideoView.getDuration();
			// The target is clamped to the duration, and the start is moved there too.
			if (newpos >= duration) {
				// 不超过总时长
				mStartSeekPos = duration;
				newpos = duration;

			}
			if (offset - mLastSeekEventTime > 250 || repcnt < 0) {
				Ku6Log.d("@@@@@@@@@@@@@@","seek to " + newpos + ", delta " + offset);
				mVideoView.seekTo(newpos);
				mLastSeekEventTime = offset;
			}
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Ku6Log.i("zsn","onInfoarg1" + what);
		
		// Buffering start pauses and shows the loading view; buffering end hides it and resumes.
		// Returning false leaves other handling in place.
		if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {// 开始缓存，暂停播放
			mloadingView.setVisibility(View.VISIBLE);
			mp.pause();

		} else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) { // 缓存完成，继续播放
			mloadingView.setVisibility(View.GONE);
			mp.start();

		}
		return false;
	}
}
