/*
 * Plays the video named by the "url" intent extra in a Vitamio VideoView, under a tap-toggled
 * controller with seek bar, play/pause, volume, back, share, comment and another action button.
 * All view work runs through one main-thread Handler: PROGRESS_CHANGED refreshes the seek bar and
 * times and re-posts itself while the controller is shown and not being dragged, FADE_OUT hides
 * the controller, HIDE_PROGRESS removes the loading view, and VOLUME_CHANGED copies the system
 * music volume into the volume bar. A background thread posts VOLUME_CHANGED every 100 ms until
 * onDestroy. The position is saved in onStop and sought back to in onResume, and completion or the
 * back button finishes the activity.
 */
package com.zenbefen.android.chinablue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.chinablue.custom.MySeekBar;
import com.zenbefen.android.chinablue.variety.R;

import io.vov.utils.StringUtils;
import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放功能类
 */

public class VideoPlayerActivity extends Activity {

	private ImageView mShareBtn;

	private ImageView mCommentBtn;

	private String content_url = "";

	private VideoView mVideoView;

	/**
	 * True while the controller layout is visible; show and hide keep it in step with the view.
	 */
	private boolean isShow = false;
	/**
	 * Set while the user drags the seek bar, so setProgress leaves the bar alone and the refresh
	 * loop stops.
	 */
	private boolean mDragging;

	private RelativeLayout progress;

	private LinearLayout mMediaControllerLayout;
	private SeekBar mSeekBar;

	private MySeekBar mVolumeBar;
	private ImageView mVolumeIcon;
	private TextView mTitle;
	private TextView mCurrentTime;

	private TextView mEndTime;

	private Button mPauseBtn;

	private Button mEwmBtn;

	private ImageView mBackBtn;

	private Timer mTimer;

	/**
	 * Last duration in ms read by setProgress, used to map the seek bar's 0..1000 scale to ms; it
	 * is 0 until the first refresh.
	 */
	private long mDuration;

	private String title, id, timestamp, url;

	private static final int sDefaultTimeout = 3000;

	private static final int PROGRESS_CHANGED = 0;

	private static final int FADE_OUT = 1;

	private static final int HIDE_PROGRESS = 2;

	private static final int VOLUME_CHANGED = 3;

	// 是否支持拖动时时更新
	private boolean mInstantSeeking = true;

	private AudioManager mAM;

	private int maxVolume;

	private int currentVolume;

	private boolean isMute = false;

	/**
	 * Position in ms to seek to on the next onResume, or -1 for none.
	 */
	private long position = -1;

	/**
	 * Keeps MyVolumeThread looping; onDestroy clears it.
	 */
	private boolean isRun = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the Vitamio check fails, onCreate returns before any view or listener is set up.
		if (!LibsChecker.checkVitamioLibs(this))
			return;

		setContentView(R.layout.video_player);

		mAM = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		progress = (RelativeLayout) findViewById(R.id.video_progress);

		mVideoView = (VideoView) findViewById(R.id.video);

		mMediaControllerLayout = (LinearLayout) findViewById(R.id.mediacontroller_layout);
		mBackBtn = (ImageView) findViewById(R.id.mediacontroller_back_btn);
		mPauseBtn = (Button) findViewById(R.id.mediacontroller_play_pause);
		mEwmBtn = (Button) findViewById(R.id.mediacontroller_ewm_btn);
		mSeekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
		mTitle = (TextView) findViewById(R.id.mediacontroller_title);
		mCurrentTime = (TextView) findViewById(R.id.mediacontroller_time_current);
		mEndTime = (TextView) findViewById(R.id.mediacontroller_time_total);
		mVolumeBar = (MySeekBar) findViewById(R.id.vertical_seek_bar);
		mShareBtn = (ImageView) findViewById(R.id.mediacontroller_share_btn);
		mCommentBtn = (ImageView) findViewById(R.id.mediacontroller_comment_btn);
		mVolumeIcon = (ImageView) findViewById(R.id.volume_icon);

		maxVolume = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mVolumeBar.setMax(maxVolume);
		// Shown only until the first VOLUME_CHANGED message sets the real system volume.
		mVolumeBar.setProgress(maxVolume / 2);

		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		id = getIntent().getStringExtra("id");

		if (TextUtils.isEmpty(content_url)) {
			content_url = "";
		}
		mTitle.setText(title);

		// The seek bar works in per mille of the duration, e.g. progress 250 of a 200000 ms video
		// is 50000 ms.
		mSeekBar.setMax(1000);

		Log.d("hz24", "id : " + id);

		Log.d("hz24", "url : " + url);

		// A null or empty url skips all setup and closes the activity after a toast.
		if (!"".equals(url) && url != null) {

			if (TextUtils.isEmpty(id)) {
				mShareBtn.setVisibility(View.INVISIBLE);
				mCommentBtn.setVisibility(View.INVISIBLE);
			} else {
				mShareBtn.setVisibility(View.VISIBLE);
				mCommentBtn.setVisibility(View.VISIBLE);
			}
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mVideoView.start();

					// A fresh Timer per prepare; MyTime cancels it after its first run, so the
					// loading view is hidden once, 500 ms after playback starts.
					mTimer = new Timer();
					mTimer.schedule(new MyTime(), 500, 500);
				}
			});

			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					goBack();
				}
			});

			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Toast.makeText(VideoPlayerActivity.this, "无效地址！", 2000).show();
					// Returns false, reporting the error as not handled.
					return false;
				}
			});

			mPauseBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doPauseResume();
				}
			});

			mBackBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goBack();
				}
			});

			mEwmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setAction("com.zenbefen.android.thmz_new.STARTEWM");
					intent.putExtra("id", id);
					intent.putExtra("type", "vod");
					// The current position in ms goes along as a string.
					intent.putExtra("nowPlayTime", mVideoView.getCurrentPosition() + "");

					startActivity(intent);
				}
			});

			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (!mInstantSeeking) {
						// Only used when instant seeking is off; otherwise onProgressChanged has
						// already sought.
						mVideoView.seekTo(mDuration * seekBar.getProgress() / 1000);
					}

					show(sDefaultTimeout);
					handler.removeMessages(PROGRESS_CHANGED);
					mDragging = false;
					// Restarts the refresh loop that onStartTrackingTouch stopped, one second
					// after the drag ends.
					handler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					mDragging = true;
					// An hour-long timeout keeps the controller up for the whole drag.
					show(3600000);
					handler.removeMessages(PROGRESS_CHANGED);

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
					// Ignores changes that setProgress makes, so refreshes never cause a seek.
					if (!fromuser)
						return;
					long newposition = (mDuration * progress) / 1000;
					String time = StringUtils.generateTime(newposition);
					if (mInstantSeeking)
						mVideoView.seekTo(newposition);
					if (mCurrentTime != null)
						mCurrentTime.setText(time);
				}
			});

			mVolumeBar.setOnSeekBarChangeListener(new MySeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(MySeekBar seekBar) {
					show(sDefaultTimeout);

				}

				@Override
				public void onStartTrackingTouch(MySeekBar seekBar) {
					show(3600000);
				}

				@Override
				public void onProgressChanged(MySeekBar seekBar, int progress, boolean fromUser) {
					// Progress 0 only swaps the icon and sets isMute; any other value also unmutes
					// the stream. The callback ignores fromUser.
					if (progress == 0) {
						mVolumeIcon.setImageResource(R.drawable.video_mute_btn_select_bg);
						isMute = true;
					} else {
						mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
						mVolumeIcon.setImageResource(R.drawable.video_volume_btn_select_bg);
						isMute = false;
					}
					mAM.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
							AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

				}
			});

			mVolumeIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the stream mute without changing the volume bar.
					if (isMute) {
						mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
						mVolumeIcon.setImageResource(R.drawable.video_volume_btn_select_bg);
						isMute = false;
					} else {
						mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
						mVolumeIcon.setImageResource(R.drawable.video_mute_btn_select_bg);
						isMute = true;
					}

				}
			});

			mVideoView.setVideoPath(url);
			mVideoView.setVideoQuality(16);

			try {
				// Keeps the integer part, e.g. "12.5" becomes "12"; a null or non-numeric value
				// throws and is swallowed, leaving position at -1.
				if (!TextUtils.isEmpty(timestamp) && timestamp.contains(".")) {
					timestamp = timestamp.substring(0, timestamp.indexOf("."));
				}
				position = Long.parseLong(timestamp);
			} catch (Exception e) {

			}

			new Thread(new MyVolumeThread()).start();

		} else {
			Toast.makeText(this, "无效地址！", 2000).show();
			goBack();
		}
	}

	private void setVolume() {

		currentVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
		mVolumeBar.setProgress(currentVolume);
	}

	@Override
	protected void onResume() {
		// Seeks once, then clears the saved position so a later resume without a new onStop does
		// not seek again.
		if (position != -1)
			mVideoView.seekTo(position);
		position = -1;
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		}
		// Saves the position from the seek bar, brought up to date first since it stops while
		// hidden, so it is only as precise as one per mille of mDuration.
		setProgress();
		position = (mDuration * mSeekBar.getProgress() / 1000);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		isRun = false;
		handler.removeMessages(PROGRESS_CHANGED);
		handler.removeMessages(VOLUME_CHANGED);
		super.onDestroy();
	}

	/**
	 * Returns the current position in ms, or 0 without touching any view while dragging. Example:
	 * position 30000 of duration 120000 gives 1000*30000/120000 = 250; a duration of 0 or less
	 * leaves the bar unchanged but is still stored in mDuration.
	 */
	private long setProgress() {
		long position = 0;
		if (mDragging)
			return position;

		position = mVideoView.getCurrentPosition();
		long duration = mVideoView.getDuration();
		if (duration > 0) {
			long pos = 1000 * position / duration;
			mSeekBar.setProgress((int) pos);
		}
		mDuration = duration;
		if (mEndTime != null)
			mEndTime.setText(StringUtils.generateTime(mDuration));
		if (mCurrentTime != null)
			mCurrentTime.setText(StringUtils.generateTime(position));

		return position;
	}

	private class MyTime extends TimerTask {

		@Override
		public void run() {
			// Runs on the timer thread, so it only posts HIDE_PROGRESS to the handler to change
			// the view.
			mTimer.cancel();
			handler.sendEmptyMessage(HIDE_PROGRESS);
		}

	}

	/**
	 * A timeout of 0 shows the controller with no fade; otherwise any earlier FADE_OUT is dropped
	 * so only the latest timeout counts.
	 */
	private void show(int timeout) {
		if (!isShow)
			mMediaControllerLayout.setVisibility(View.VISIBLE);
		isShow = true;
		updatePausePlay();
		// Starts the refresh loop, which keeps running while the controller stays shown.
		handler.sendEmptyMessage(PROGRESS_CHANGED);
		if (timeout != 0) {
			handler.removeMessages(FADE_OUT);
			handler.sendMessageDelayed(handler.obtainMessage(FADE_OUT), timeout);
		}
	}

	private void hide() {
		if (isShow) {
			// Ends the refresh loop, since nothing is shown to update.
			handler.removeMessages(PROGRESS_CHANGED);
			mMediaControllerLayout.setVisibility(View.GONE);
		}
		isShow = false;
	}

	private void updatePausePlay() {
		if (mPauseBtn != null) {
			if (mVideoView.isPlaying()) {
				mPauseBtn.setBackgroundResource(R.drawable.video_pause_btn_select_bg);
			} else {
				mPauseBtn.setBackgroundResource(R.drawable.video_play_btn_select_bg);
			}
		}
	}

	private void doPauseResume() {
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		} else {
			mVideoView.start();
		}
		updatePausePlay();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:
				long pos = setProgress();
				if (!mDragging && isShow) {
					msg = obtainMessage(PROGRESS_CHANGED);
					// Delays to the next whole second of playback, e.g. pos 12345 gives 1000 - 345
					// = 655 ms.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
					updatePausePlay();
				}

				break;
			case FADE_OUT:
				hide();
				break;
			case HIDE_PROGRESS:
				progress.setVisibility(View.GONE);
				break;
			case VOLUME_CHANGED:
				setVolume();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void show() {
		show(sDefaultTimeout);
	}

	class MyVolumeThread implements Runnable {

		public void run() {

			// Runs until onDestroy clears isRun; the view work happens on the main thread through
			// VOLUME_CHANGED.
			while (isRun) {
				handler.sendEmptyMessage(VOLUME_CHANGED);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Only a press toggles the controller; every event is consumed by returning true.
		case MotionEvent.ACTION_DOWN:
			if (isShow) {
				hide();
			} else {
				show();
			}
			break;
		}
		return true;
	}

	public void goBack() {
		finish();
	}
}
