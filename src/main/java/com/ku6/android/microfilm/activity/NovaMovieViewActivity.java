/*
 * Plays a paged list of videos for an album passed in the launching intent, fetching pages in the
 * background and playing them one after another under an auto-hiding on-screen controller.
 * onCreate binds the views, reads the album and starts a load task; each finished load merges the
 * page into mVideos and plays the item at mVideoIndex. Completion or error advances to the next
 * video, and running past the end of the list fetches another page. Two handlers share the UI
 * thread: mHandler1 polls until playback has really started, and mHandler2 drives the controller
 * fade-out and the once-per-second progress refresh.
 */
package com.ku6.android.microfilm.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ku6.android.microfilm.R;
import com.ku6.android.microfilm.api.Video;
import com.ku6.android.microfilm.api.Videos;
import com.ralledor.movieplayer.api.Album;
import com.ralledor.movieplayer.api.WSError;
import com.ku6.android.microfilm.api.impl.MicrofilmGet2Api;
import com.ku6.android.microfilm.util.Network;

import java.util.Formatter;
import java.util.Locale;

public class NovaMovieViewActivity extends Activity implements MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener
{
	/**
	 * Read from the "ablum" intent extra in onCreate; its id selects which pages are fetched.
	 */
	private Album mAblum;
	/**
	 * Videos from all loaded pages; null until the first successful load, which onCompletion uses
	 * to decide whether to finish.
	 */
	private Videos mVideos;
	/**
	 * Index into mVideos.videos of the current item; it can briefly equal the list size while the
	 * next page loads.
	 */
	private int mVideoIndex;
	/**
	 * Page last requested; load.onPreExecute increments it before fetching, so the first request
	 * asks for page 1.
	 */
	private int mPageIndex = 0;
	private LinearLayout conV;
	private RelativeLayout conVb;
	private boolean mFullScreenMode = false;
	/**
	 * Playback position saved by onPause; -1 means onResume has nothing to restore.
	 */
	private int mPositionWhenPaused = -1;
	/**
	 * Whether the controller bar is visible; decides toggling and whether the progress refresh
	 * reschedules itself.
	 */
	private boolean mShowing = false;
	/**
	 * True while the slider is being dragged, so setProgress leaves the slider and time labels
	 * alone.
	 */
	private boolean mDragging;
	/**
	 * Milliseconds the controller stays up before FADE_OUT hides it.
	 */
	private static final int sDefaultTimeout = 5000;
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	StringBuilder mFormatBuilder;
	Formatter mFormatter;
	private ImageButton mPlayButton;
	private ImageButton mPrevButton;
	private ImageButton mNextButton;
	private ImageButton mCloseButton;
	private ImageButton mFullButton;
	private TextView mDurationTime;
	private TextView mCurrentTime;
	private TextView mTitle;
	private SeekBar  mSlider;
	private VideoView mVideoView;
	private int mVideoWidth;
	private int mVideoHeight;
	private Uri mUri;
	private View mloadingView;
	/**
	 * Target position in ms computed during a drag and applied by seekTo when the touch ends.
	 */
	private float newposition;

	/** video 启动时检查控制 */
	Handler mHandler1 = new Handler()
	{
	};

	/**
	 * Reposts itself every 250 ms until the view is playing with a known duration, then hides the
	 * loading view and shows the controller with the title; onPause and onError remove callbacks
	 * to stop the loop.
	 */
	Runnable mPlayingChecker = new Runnable()
	{
		@Override
		public void run()
		{
			if (mVideoView.isPlaying() && mVideoView.getDuration() > 0)
			{
				mloadingView.setVisibility(View.GONE);
				show(mVideos.videos.get(mVideoIndex).title);
			} else
			{
				mHandler1.postDelayed(mPlayingChecker, 250);
			}
		}
	};

	/**
	 * Does nothing when the current video has no URL.
	 */
	private void playMovie()
	{
		String url = mVideos.videos.get(mVideoIndex).getVideoUrl();
		if (url != null)
		{
			mUri = Uri.parse(url);
			mVideoView.setVideoURI(mUri);
			mVideoView.start();
			// The bar stays hidden while buffering; mPlayingChecker shows it again once playback
			// is under way.
			hide();
			mHandler1.postDelayed(mPlayingChecker, 250);
		}
	};

	/**
	 * At the first item the index stays put and only a toast is shown.
	 */
	private void playPrev()
	{
		if (mVideoIndex != 0)
		{
			mloadingView.setVisibility(View.VISIBLE);
			mVideoIndex--;
			playMovie();
		} else
		{
			Toast.makeText(getApplicationContext(), R.string.PrevError, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * The index is advanced before the bounds check; past the end, the load task appends the next
	 * page and plays the same index, now the first new video, e.g. a 10-item list goes from index
	 * 9 to 10, ten more are appended, and index 10 plays.
	 */
	private void playNext()
	{
		mloadingView.setVisibility(View.VISIBLE);
		++mVideoIndex;
		if (mVideoIndex < mVideos.videos.size())
		{
			playMovie();
		} else
		{
			loadVideos();
		}
	};

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		mVideoHeight = mp.getVideoHeight();
		mVideoWidth = mp.getVideoWidth();
		// Zero dimensions skip resizing, which also keeps FullScreen from dividing by zero.
		if (mVideoHeight != 0 && mVideoWidth != 0)
		{
			FullScreen(mFullScreenMode);
		}
	}

	/**
	 * With b true the video is fitted inside the screen keeping its aspect ratio; otherwise it is
	 * stretched to the full screen size.
	 */
	private void FullScreen(boolean b)
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;
		final ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
		if (b)
		{
			// Height-to-width ratio; e.g. 640x360 video gives 0.5625.
			float video_quotiety = ((float) mVideoHeight / (float) mVideoWidth);
			float layout_quotiety = ((float) screenHeight / (float) screenWidth);
			// A relatively taller screen makes width the limit: on a 1080x1920 screen, ratio 1.78
			// exceeds 0.5625, so the view becomes 1080 wide and 607 high.
			if (layout_quotiety > video_quotiety)
			{
				layoutParams.height = (int) (screenWidth * video_quotiety);
				layoutParams.width = screenWidth;
			} else
			{
				layoutParams.height = screenHeight;
				layoutParams.width = (int) (screenHeight / video_quotiety);
			}
		} else
		{
			layoutParams.height = screenHeight;
			layoutParams.width = screenWidth;
		}
		mVideoView.setLayoutParams(layoutParams);
		// Every caller passes mFullScreenMode as b, so the icon matches the size just applied.
		updateFullButton(mFullScreenMode);
	}

	private void initResourceRefs()
	{
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.requestFocus();
		conVb = (RelativeLayout) findViewById(R.id.back);
		conV = (LinearLayout) findViewById(R.id.mediacontroller);
		// Touching the controller area toggles the bar; returning false lets the touch carry on to
		// other handlers.
		conV.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				toggleMediaControlsVisiblity();
				return false;
			}
		});
		mloadingView = findViewById(R.id.loadingView);
		// Playback starts at the first video of the first loaded page.
		mVideoIndex = 0;
	}

	public void show()
	{
		show(sDefaultTimeout);
	}

	public void show(String mediaName)
	{
		mTitle.setText(mediaName);
	    show(sDefaultTimeout);
	}

	/**
	 * A timeout of 0 keeps the bar up until hidden explicitly; otherwise any pending FADE_OUT is
	 * replaced, so the bar hides timeout ms after the latest show.
	 */
	public void show(int timeout)
	{
		// 显示播放控制条
		conVb.setVisibility(View.VISIBLE);
		// 刷新播放进度条
		setProgress();
		mPlayButton.requestFocus();
		mShowing = true;
		updatePausePlay();
		// Starts the self-rescheduling progress refresh handled in mHandler2.
		mHandler2.sendEmptyMessage(SHOW_PROGRESS);
		Message msg = mHandler2.obtainMessage(FADE_OUT);
		if (timeout != 0)
		{
			mHandler2.removeMessages(FADE_OUT);
			mHandler2.sendMessageDelayed(msg, timeout);
		}
	}

	private void initControllerView()
	{
		mTitle = (TextView) findViewById(R.id.title);
		mPlayButton = (ImageButton) findViewById(R.id.play);
		mPrevButton = (ImageButton) findViewById(R.id.prev);
		mNextButton = (ImageButton) findViewById(R.id.next);
		mCloseButton = (ImageButton) findViewById(R.id.close);
		mFullButton = (ImageButton) findViewById(R.id.full);
		mSlider = (SeekBar) findViewById(R.id.slider);
		mDurationTime = (TextView) findViewById(R.id.durationTime);
		mCurrentTime = (TextView) findViewById(R.id.currentTime);
		mPlayButton.requestFocus();
		mPlayButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doPauseResume();
				show(sDefaultTimeout);
			}
		});
		mPrevButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				playPrev();
			}
		});
		mNextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				playNext();
			}
		});
		mCloseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		mFullButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mFullScreenMode = !mFullScreenMode;
				FullScreen(mFullScreenMode);
			}
		});

		// Returning true consumes the touch and blocks dragging unless the stream can seek both
		// ways.
		mSlider.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if (mVideoView.canSeekBackward() && mVideoView.canSeekForward())
						{
							return false;
						}
						return true;
					}
		});

		mSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStartTrackingTouch(SeekBar bar)
			{
				// A one-hour timeout keeps the bar up during the drag, and progress updates stop
				// so they don't move the thumb under the finger.
				show(3600000);
				mDragging = true;
				mHandler2.removeMessages(SHOW_PROGRESS);
			}

			public void onProgressChanged(SeekBar bar, int progress, boolean fromuser)
			{
				if (!fromuser)
					return;
				long duration = mVideoView.getDuration();
				// The slider runs 0 to 1000, so progress 250 on a 200000 ms video gives 50000 ms.
				newposition = progress * duration / 1000.0F;
				if (mCurrentTime != null)
				{
					mCurrentTime.setText(stringForTime((int) newposition));
				}
			}

			public void onStopTrackingTouch(SeekBar bar)
			{
				// Seeking happens only on release; during the drag only the time label changes.
				mVideoView.seekTo((int) newposition);
				mDragging = false;
				setProgress();
				updatePausePlay();
				show(sDefaultTimeout);
				mHandler2.sendEmptyMessage(SHOW_PROGRESS);
			}
		});
		// Per-mille scale shared by setProgress and onProgressChanged.
		mSlider.setMax(1000);
		// Buffer reused by stringForTime, which clears it on each call.
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.novamovieview);
		initControllerView();
		initResourceRefs();
		Intent it = getIntent();
		mAblum = (Album) it.getExtras().getSerializable("ablum");
		// Started after the views are bound, because the task's completion calls playMovie and
		// hide.
		loadVideos();
	}

	/**
	 * Each call starts a new task that requests the page after mPageIndex.
	 */
	private void loadVideos()
	{
		load l = new load();
		l.execute();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mHandler1.removeCallbacksAndMessages(null);
		// Saved before stopPlayback, after which the position is no longer available.
		mPositionWhenPaused = mVideoView.getCurrentPosition();
		mVideoView.stopPlayback();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Only restores when onPause saved a position; the first resume after onCreate sees -1 and
		// leaves playback to the load task.
		if (mPositionWhenPaused >= 0)
		{
			mloadingView.setVisibility(View.VISIBLE);
			mHandler1.postDelayed(mPlayingChecker, 250);
			mVideoView.setVideoURI(mUri);
			mVideoView.seekTo(mPositionWhenPaused);
			// Reset so a later resume without a pause doesn't seek again.
			mPositionWhenPaused = -1;
			mVideoView.start();
		}
	}

	@Override
	public void onBackPressed()
	{
		mVideoView.stopPlayback();
		super.onBackPressed();
	}

	@Override
	public void onDestroy()
	{
		mVideoView.stopPlayback();
		super.onDestroy();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// Stops polling and treats the error like completion, moving to the next video; returning
		// true tells VideoView the error is handled.
		mHandler1.removeCallbacksAndMessages(null);
		mloadingView.setVisibility(View.GONE);
		onCompletion(mp);
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// Nothing loaded yet closes the screen, no network shows a toast and closes, otherwise the
		// next video plays.
		if (mVideos == null)
		{
			finish();
		} else if (!Network.isNetworkAvailable())
		{
			Toast.makeText(getApplicationContext(), R.string.NetError, Toast.LENGTH_SHORT).show();
			finish();
		} else
		{
			playNext();
		}
	}

	private void toggleMediaControlsVisiblity()
	{
		if (mShowing)
		{
			hide();
		} else
		{
			show();
		}
	}

	public void updateFullButton(boolean b)
	{
		// Shows the "normal" icon while the fitted mode is on and the "full" icon otherwise.
		mFullButton.setBackgroundResource(b ? R.drawable.btn_normal_selector
				: R.drawable.btn_full_selector);
	}

	/**
	 * The bar is always hidden; progress updates are cancelled only when it was marked showing.
	 */
	public void hide()
	{
		conVb.setVisibility(View.GONE);
		if (mShowing)
		{
			try
			{
				mHandler2.removeMessages(SHOW_PROGRESS);
			} catch (IllegalArgumentException ex)
			{
				Log.w("MediaController", "already removed");
			}
			mShowing = false;
		}
	}

	private Handler mHandler2 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int pos;
			switch (msg.what)
			{
				case FADE_OUT:
					hide();
					break;

				// Reschedules at the next whole second of playback: at 3400 ms, pos % 1000 is 400,
				// so the next refresh is 600 ms later. It stops when dragging, hidden or not
				// playing.
				case SHOW_PROGRESS:
					pos = setProgress();
					if (!mDragging && mShowing && mVideoView.isPlaying())
					{
						msg = obtainMessage(SHOW_PROGRESS);
						sendMessageDelayed(msg, 1000 - (pos % 1000));
					}
					break;
			}
		}
	};

	/**
	 * 3725000 ms gives 1:02:05; under an hour, 125000 ms gives 02:05.
	 */
	private String stringForTime(int timeMs)
	{
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// The Formatter appends to mFormatBuilder, so it must be emptied or earlier output would
		// be returned too.
		mFormatBuilder.setLength(0);
		if (hours > 0)
		{
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else
		{
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	/**
	 * Returns the current position in ms, or 0 when skipped during a drag.
	 */
	private int setProgress()
	{
		int position = 0;
		if (mVideoView != null && !mDragging)
		{
			position = mVideoView.getCurrentPosition();
			int duration = mVideoView.getDuration();
			if (duration > 0)
			{
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				mSlider.setProgress((int) pos);
			}
			mDurationTime.setText(stringForTime(duration));
			mCurrentTime.setText(stringForTime(position));
		}
		return position;
	}
	  public void updatePausePlay() {
		    if (mVideoView.isPlaying()) {
		      mPlayButton.setBackgroundResource(R.drawable.btn_pause_selector);
		    } else {
		      mPlayButton.setBackgroundResource(R.drawable.btn_play_selector);
		    }
	  }

	  /**
	   * Toggles playback and refreshes the play/pause icon to match.
	   */
	  private void doPauseResume() {
		    if (mVideoView.isPlaying()) {
		      mVideoView.pause();
		    } else {
		      mVideoView.start();
		    }
		    updatePausePlay();
	  }
	
	  /**
	   * Fetches the next page off the UI thread, then merges it and resumes playback on the UI
	   * thread.
	   */
	  public class load extends AsyncTask<Void, WSError, Boolean>
	{
		Videos newVideos;

		@Override
		public void onPreExecute()
		{
			// Runs on the UI thread before the fetch, so doInBackground reads the incremented
			// page.
			mPageIndex++;
			super.onPreExecute();
		}

		@Override
		public Boolean doInBackground(Void... params)
		{
			try
			{
				newVideos = MicrofilmGet2Api.loadVideos(mAblum.id, mPageIndex);
				return true;
			} catch (WSError e)
			{
				return false;
			}
		}

		@Override
		public void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			// A page with videos is appended, or becomes the list if none exist yet. A page with a
			// null list rewinds to the first video and undoes the page increment, so the next run
			// past the end asks for the same page again. Then the current index plays, or the
			// screen closes if nothing was ever loaded.
			if (result && newVideos != null)
			{
				if (newVideos.videos != null)
				{
					if (mVideos != null)
					{
						for (Video mVideo : newVideos.videos)
						{
							mVideos.videos.add(mVideo);
						}
					} else
					{
						mVideos = newVideos;
					}
				} else
				{
					mVideoIndex = 0;
					mPageIndex--;
				}
				if (mVideos != null)
					playMovie();
				else
					finish();
			}
		}
	}
}
