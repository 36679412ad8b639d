/*
 * ViewPager whose swiping can be switched off. While isScrollable is false, which is its initial
 * value, touches are neither intercepted nor handled, so pages change only through code.
 */
package com.zenbefen.android.chinablue.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可通过setScrollable禁止左右滑动的ViewPager
 */
public class BusViewPager extends ViewPager {
	private boolean isScrollable;

	public BusViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BusViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !isScrollable ? false : super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return !isScrollable ? false : super.onInterceptTouchEvent(event);
	}

	public boolean isScrollable() {
		return isScrollable;
	}

	/**
	 * Takes effect from the next touch event; the current page is not changed.
	 */
	public void setScrollable(boolean isScrollable) {
		this.isScrollable = isScrollable;
	}

}
