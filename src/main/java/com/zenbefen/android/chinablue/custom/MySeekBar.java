/*
 * Lays out and draws a SeekBar vertically: measuring and sizing swap width and height before the
 * base bar sees them, and drawing rotates the canvas. Touches set the progress from the y position
 * and report start, progress and stop through a separate listener interface with those three
 * calls.
 */
package com.zenbefen.android.chinablue.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直的SeekBar (音量): drawn turned a quarter left, so the top is the maximum. Its own listener is
 * told as the thumb moves.
 */
public class MySeekBar extends SeekBar {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(MySeekBar VerticalSeekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(MySeekBar VerticalSeekBar);

		void onStopTrackingTouch(MySeekBar VerticalSeekBar);
	}

	private OnSeekBarChangeListener mListener;

	public MySeekBar(Context context) {
		super(context);
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The base bar lays its track along the width, so it gets the swapped size: a 40x300 view
		// sizes a 300 px track.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// Measured with swapped specs, the result is swapped back so the view itself is tall.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		// The translate by -height after the rotation brings the bar back into view with its start
		// (progress 0) at the bottom and its end at the top.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A zero height would divide by zero in trackTouch; returning false leaves the touch to
		// the parent.
		if (!isEnabled() || getHeight() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event);
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		}
		return true;
	}

	private void trackTouch(MotionEvent event) {
		// y grows downward, so it is flipped: with max 100 and height 200, y=50 gives 100 - 25 =
		// 75, and y=250 below the view gives -25, clamped to 0.
		int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
		progress = Math.max(0, Math.min(getMax(), progress));
		if (progress != getProgress()) {
			setProgress(progress);
			// Running onSizeChanged again with the current size makes the base bar re-place its
			// thumb for the new progress.
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			if (mListener != null) {
				mListener.onProgressChanged(this, progress, true);
			}
		}
	}
}
