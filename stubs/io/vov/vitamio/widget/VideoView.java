/*
 * Plain stand-in for Vitamio's VideoView (a video decoder with native libraries, not rebuilt
 * here): it hands playback on to Android's own VideoView.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Decoder quality has no meaning for Android's player. */
	public void setVideoQuality(int quality) {
	}

	public void seekTo(long msec) {
		super.seekTo((int) msec);
	}

	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
		super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				l.onPrepared(null);
			}
		});
	}

	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
		super.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				l.onCompletion(null);
			}
		});
	}

	public void setOnErrorListener(final MediaPlayer.OnErrorListener l) {
		super.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				return l.onError(null, what, extra);
			}
		});
	}
}
