/*
 * Stand-in for the Vitamio player library's VideoView: it hands playback on to the platform's
 * android.media.MediaPlayer and passes that player's events on to Vitamio's listeners.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

	private android.media.MediaPlayer mPlayer;
	private MediaPlayer mFront;
	private Uri mUri;
	private boolean mPrepared;
	private boolean mTargetPlaying;
	private long mPendingSeek = -1;
	private SurfaceHolder mHolder;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setVideoURI(Uri uri) {
		mUri = uri;
		mPendingSeek = -1;
		openVideo();
	}

	/** Releases any player and prepares a new one on mUri. */
	private void openVideo() {
		release();
		if (mUri == null) {
			return;
		}
		mPlayer = new android.media.MediaPlayer();
		mFront = new MediaPlayer(mPlayer);
		mPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				mPrepared = true;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mFront);
				}
				if (mPendingSeek >= 0) {
					mp.seekTo((int) mPendingSeek);
					mPendingSeek = -1;
				}
				if (mTargetPlaying) {
					mp.start();
				}
			}
		});
		mPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				mTargetPlaying = false;
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mFront);
				}
			}
		});
		mPlayer.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				mTargetPlaying = false;
				return mOnErrorListener != null && mOnErrorListener.onError(mFront, what, extra);
			}
		});
		mPlayer.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				return mOnInfoListener != null && mOnInfoListener.onInfo(mFront, what, extra);
			}
		});
		try {
			if (mHolder != null) {
				mPlayer.setDisplay(mHolder);
			}
			mPlayer.setDataSource(getContext(), mUri);
			mPlayer.prepareAsync();
		} catch (IOException e) {
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mFront, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
	}

	public void start() {
		mTargetPlaying = true;
		if (mPrepared) {
			mPlayer.start();
		}
	}

	public void pause() {
		mTargetPlaying = false;
		if (mPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	public boolean isPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	public long getDuration() {
		return mPrepared ? mPlayer.getDuration() : -1;
	}

	public long getCurrentPosition() {
		if (mPrepared) {
			return mPlayer.getCurrentPosition();
		}
		return mPendingSeek > 0 ? mPendingSeek : 0;
	}

	public void seekTo(long msec) {
		if (mPrepared) {
			mPlayer.seekTo((int) msec);
		} else {
			mPendingSeek = msec;
		}
	}

	/** Releases the player but keeps the address and the playing state for resume. */
	public void suspend() {
		release();
	}

	public void resume() {
		openVideo();
	}

	public void stopPlayback() {
		release();
		mUri = null;
		mTargetPlaying = false;
	}

	public boolean canSeekBackward() {
		return true;
	}

	public boolean canSeekForward() {
		return true;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
	}
}
