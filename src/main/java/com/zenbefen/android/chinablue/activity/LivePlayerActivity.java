/*
 * Plays one video from the "url" intent extra in a VideoView, with a tap-toggled control overlay
 * for play/pause, seeking, volume and mute. It finishes when playback ends, when the back control
 * is pressed, or when the URL is empty. Every UI update goes through the handler: a one-shot timer
 * hides the loading view after prepare, a polling thread sends VOLUME_CHANGED every 100 ms to
 * mirror the system music volume, and while the overlay is shown PROGRESS_CHANGED messages
 * reschedule themselves to refresh the seek bar and time labels. FADE_OUT hides the overlay after
 * a timeout, and the playback position is saved in onStop and restored by a seek in onResume.
 */
package com.zenbefen.android.chinablue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import android.widget.VideoView;

import com.zenbefen.android.chinablue.custom.MySeekBar;
import com.zenbefen.android.chinablue.variety.R;

import io.vov.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LivePlayerActivity extends Activity {

	private Button mPauseBtn;
	private ImageView mBackBtn , mShareBtn , mCommentBtn;

	private RelativeLayout progress;
	
	private TextView mCurrentTime;
	private TextView mEndTime;

	private TextView  mTitle;

	private SeekBar mSeekBar;
	private LinearLayout mMediaControllerLayout;

	private Button mEwmBtn;

	private Timer mTimer;
	
	private String url ,timestamp , title , id , content_url;

	private VideoView mVideoView;

	/**
	 * Message codes handled by handler.handleMessage.
	 */
	private static final int PROGRESS_CHANGED = 0;
	private static final int FADE_OUT = 1;
	private static final int HIDE_PROGRESS = 2;
	private static final int VOLUME_CHANGED = 3;
	/**
	 * Milliseconds the overlay stays up after show() before FADE_OUT hides it.
	 */
	private static final int sDefaultTimeout = 3000;

	/**
	 * Whether the overlay is visible; PROGRESS_CHANGED only reschedules itself while this is true.
	 */
	private boolean isShow = false;
	/**
	 * When true, dragging the seek bar seeks on every change; when false, a single seek happens on
	 * release.
	 */
	private boolean mInstantSeeking = true;
	/**
	 * Set during a seek-bar touch so setProgress stops moving the thumb under the finger.
	 */
	private boolean mDragging;
	/**
	 * Last duration in ms read by setProgress; the seek-bar math scales by it.
	 */
	private long mDuration;

	private MySeekBar mVolumeBar;

	private AudioManager mAM;

	private int maxVolume;

	private int currentVolume;

	private boolean isMute = false;

	private ImageView mVolumeIcon;

	/**
	 * Saved playback position in ms; -1 means there is nothing for onResume to restore.
	 */
	private long position = -1;

	/**
	 * Loop flag for MyVolumeThread, cleared in onDestroy.
	 */
	private boolean isRun = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_player);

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


		// The volume bar spans the stream's full range and starts at the midpoint (7 of 15, say)
		// until the polling thread overwrites it with the real level.
		maxVolume = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mVolumeBar.setMax(maxVolume);
		mVolumeBar.setProgress(maxVolume / 2);


		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		id = getIntent().getStringExtra("id");
		if(TextUtils.isEmpty(content_url)){
			content_url = "";
		}
		mTitle.setText(title);
		// The seek bar works in thousandths of the duration; the seek listener and setProgress
		// both scale by 1000.
		mSeekBar.setMax(1000);


		Log.d("hz24", "id : " + id);
		Log.d("hz24", "url : " + url);
		// Only a non-empty URL sets up playback; otherwise a toast is shown and the activity
		// finishes at once.
		if(!"".equals(url) && url != null){
			// Share and comment buttons appear only when an id was passed.
			if(TextUtils.isEmpty(id)){
				mShareBtn.setVisibility(View.INVISIBLE);
				mCommentBtn.setVisibility(View.INVISIBLE);
			}else{
				mShareBtn.setVisibility(View.VISIBLE);
				mCommentBtn.setVisibility(View.VISIBLE);
			}

			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Playback starts only once the stream is prepared. The timer's task cancels
					// its own timer, so despite the 500 ms period it runs once and hides the
					// loading view 500 ms after start.
					mVideoView.start();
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
					// Returning false reports the error as not handled, so VideoView's default
					// error handling still runs after the toast.
					Toast.makeText(LivePlayerActivity.this, "无效地址！", 2000).show();  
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
					Intent i = new Intent();
					i.setAction("com.zenbefen.android.thmz_new.STARTEWM");
					i.putExtra("id", id);
					i.putExtra("type", "vod");
					// The current position is sent as a string of milliseconds.
					i.putExtra("nowPlayTime", mVideoView.getCurrentPosition()+"");

					startActivity(i);
				}
			});

			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStopTrackingTouch(SeekBar bar) {
					// Only in non-instant mode does release perform the seek, scaling the 0..1000
					// progress by the duration.
					if (!mInstantSeeking)
						mVideoView.seekTo((int) (mDuration * bar.getProgress() / 1000));

					show(sDefaultTimeout);

					// Drops any pending refresh and restarts it a second later, giving the seek
					// time to land before the thumb is repositioned from the player.
					handler.removeMessages(PROGRESS_CHANGED);

					mDragging = false;
					handler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
				}

				public void onStartTrackingTouch(SeekBar bar) {
					mDragging = true;
					// An hour-long timeout keeps the overlay up while dragging, and refreshes are
					// stopped so they don't move the thumb.
					show(3600000);
					handler.removeMessages(PROGRESS_CHANGED);
				}

				public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
					// Programmatic updates from setProgress are ignored, so they never trigger
					// seeks.
					if (!fromuser)
						return;

					// For example, a duration of 600000 ms at progress 250 gives 150000 ms.
					long newposition = (mDuration * progress) / 1000;

					String time = StringUtils.generateTime(newposition);

					if (mInstantSeeking)
						mVideoView.seekTo((int) newposition);

					if (mCurrentTime != null)
						mCurrentTime.setText(time);

				}
			});



			mVolumeBar.setOnSeekBarChangeListener(new MySeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(MySeekBar seekBar, int progress, boolean fromUser) {
					// Zero only switches the icon and flag, and the volume set below silences the
					// stream. Any nonzero level first lifts a mute set through the icon, so
					// raising the volume becomes audible.
					if(progress == 0){
						mVolumeIcon.setImageResource(R.drawable.video_mute_btn_select_bg);
						isMute =true;
					}else{
						mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
						mVolumeIcon.setImageResource(R.drawable.video_volume_btn_select_bg);
						isMute = false;
					}
					// FLAG_REMOVE_SOUND_AND_VIBRATE keeps the change from playing a feedback sound
					// or vibration.
					mAM.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				}

				@Override
				public void onStartTrackingTouch(MySeekBar seekBar) {
					// Keeps the overlay up while the volume is dragged; release restores the
					// default timeout.
					show(3600000);
				}

				@Override
				public void onStopTrackingTouch(MySeekBar seekBar) {
					show(sDefaultTimeout);
				}
			});



			mVolumeIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles stream mute without changing the volume level, so unmuting returns
					// to the previous level.
					if(isMute){
						mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
						mVolumeIcon.setImageResource(R.drawable.video_volume_btn_select_bg);
						isMute =false;
					}else{
						mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
						mVolumeIcon.setImageResource(R.drawable.video_mute_btn_select_bg);
						isMute =true;
					}
				}
			});



			mVideoView.setVideoPath(url);
			try {
				// Keeps only the integer part before the point, so "12.5" becomes "12". Any parse
				// failure, including a null value, is swallowed and leaves position at -1, so
				// onResume skips the seek.
				if(!TextUtils.isEmpty(timestamp) && timestamp.contains(".")){
					timestamp = timestamp.substring(0, timestamp.indexOf("."));
				}
				position = Long.parseLong(timestamp);
			} catch (Exception e) {
			}

			// Starts the polling that mirrors the system volume on the volume bar until onDestroy
			// clears isRun.
			new Thread(new MyVolumeThread()).start();
		}else{
			Toast.makeText(this, "无效地址！", 2000).show();
			goBack();
		}
	}


	/**
	 * Runs off the UI thread and only posts VOLUME_CHANGED, so the bar is updated on the handler's
	 * thread. The loop ends at the first check after isRun goes false, at most one 100 ms sleep
	 * later.
	 */
	class MyVolumeThread implements Runnable{

		@Override
		public void run() {
			while(isRun){
				handler.sendEmptyMessage(VOLUME_CHANGED);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Copies the current music-stream volume onto the bar, so hardware volume-key changes show
	 * within about 100 ms.
	 */
	private void setVolume() {
		currentVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
		mVolumeBar.setProgress(currentVolume);
	}



	@Override
	protected void onResume() {
		// Seeks to the position saved by onStop, then clears it so a later resume without a stop
		// does not seek again.
		if (position != -1)
			mVideoView.seekTo((int)position);
		position = -1;
		super.onResume();
	}

	@Override
	protected void onStop() {
		if(mVideoView.isPlaying()){
			mVideoView.pause();
		}
		// Derived from the seek bar, brought up to date first since it stops while hidden, so it is
		// only as precise as duration/1000, e.g. 120 ms steps for a 120000 ms video.
		setProgress();
		position = mDuration * mSeekBar.getProgress()/1000;
		super.onStop();
	}



	@Override
	protected void onDestroy() {
		// Ends the volume thread's loop and drops pending refresh and volume messages, so the
		// handler stops updating views after destroy.
		isRun = false;
		handler.removeMessages(PROGRESS_CHANGED);
		handler.removeMessages(VOLUME_CHANGED);
		super.onDestroy();
	}

	/**
	 * Syncs the seek bar, mDuration and both time labels from the player and returns the current
	 * position in ms; while dragging it changes nothing and returns 0. The duration > 0 guard
	 * skips the division until a duration is known; for example, position 30000 of 120000 gives
	 * progress 250.
	 */
	private long setProgress() {
		long position = 0;
		if (mDragging) {
			return position;
		}else{
			position = mVideoView.getCurrentPosition();
			long duration =  mVideoView.getDuration();
			if (duration > 0) {
				long pos = 1000L * position / duration;
				mSeekBar.setProgress((int) pos);

			}
			mDuration = duration;

			if (mEndTime != null)
				mEndTime.setText(StringUtils.generateTime(mDuration));
			if (mCurrentTime != null)
				mCurrentTime.setText(StringUtils.generateTime(position));
		}
		return position;
	}

	/**
	 * Runs on the timer's thread, so it only posts HIDE_PROGRESS; cancelling its own timer makes
	 * the repeating schedule fire once.
	 */
	private class MyTime extends TimerTask {
		@Override
		public void run() {
			mTimer.cancel();
			handler.sendEmptyMessage(HIDE_PROGRESS);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case PROGRESS_CHANGED:{
				long pos = setProgress();

				// Reschedules only while the overlay is visible and not being dragged. The delay
				// lands on the next whole second of playback: at 12345 ms it waits 655 ms.
				if (!mDragging && isShow) {   
					msg = obtainMessage(PROGRESS_CHANGED);
					sendMessageDelayed(msg, 1000 - (pos % 1000));
					updatePausePlay();
				}
				break;
			}
			case FADE_OUT:{
				hide();
				break;
			}
			case HIDE_PROGRESS:{
				progress.setVisibility(View.GONE);
				break;
			}
			case VOLUME_CHANGED:{
				setVolume();
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * With a timeout of 0 the overlay stays up until hidden; otherwise any pending fade is
	 * replaced, so the timeout restarts from now. The PROGRESS_CHANGED sent here starts the
	 * self-rescheduling refresh.
	 */
	private void show(int timeout) {
		if (!isShow) {  
			mMediaControllerLayout.setVisibility(View.VISIBLE);
		}
		isShow = true;
		updatePausePlay();
		handler.sendEmptyMessage(PROGRESS_CHANGED);
		if (timeout != 0) {
			handler.removeMessages(FADE_OUT);
			handler.sendMessageDelayed(handler.obtainMessage(FADE_OUT), timeout);
		}
	}

	private void hide() {
		if (isShow) {
			// Removing PROGRESS_CHANGED ends the refresh loop while the overlay is hidden.
			handler.removeMessages(PROGRESS_CHANGED);
			mMediaControllerLayout.setVisibility(View.GONE);
		}
		isShow = false;
	}

	private void updatePausePlay() {
		if (mPauseBtn != null) {
			if (mVideoView.isPlaying()) {
				mPauseBtn.setBackgroundResource(R.drawable.video_pause_btn_select_bg);
			}
			else {
				mPauseBtn.setBackgroundResource(R.drawable.video_play_btn_select_bg);
			}
		}
	}

	private void doPauseResume() {
		if (mVideoView.isPlaying())
			mVideoView.pause();
		else 
			mVideoView.start();

		updatePausePlay();
	}

	private void show() {
		show(sDefaultTimeout);
	}

	/**
	 * Each finger-down toggles the overlay, and returning true consumes every touch event.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			if (isShow) 
				hide();
			else 
				show();
			break;
		}
		return true;
	}


	/**
	 * Completion, the back control and an empty URL all end playback here.
	 */
	public void goBack(){
		finish();
	}
}
