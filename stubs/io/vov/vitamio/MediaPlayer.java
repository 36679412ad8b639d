/*
 * Plain stand-in for Vitamio's MediaPlayer (a video decoder with native libraries, not rebuilt
 * here): only the listener types that the players use. The stand-in VideoView hands them no
 * player of their own, so they receive null.
 */
package io.vov.vitamio;

public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}
}
