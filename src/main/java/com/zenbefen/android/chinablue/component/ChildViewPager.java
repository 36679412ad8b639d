/*
 * ViewPager meant to sit inside another scrolling parent. On each touch it decides, from the
 * current page and horizontal drag direction, whether the parent may intercept the gesture. The
 * fields move and flag are static, so their state is shared by every instance.
 */
package com.zenbefen.android.chinablue.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 嵌套使用的ViewPager, 根据当前页和滑动方向决定是否允许父容器拦截触摸事件
 */
public class ChildViewPager extends ViewPager {
	/**
	 * Set on ACTION_DOWN only, so each move's distance is measured from the touch-down point, not
	 * from the previous move.
	 */
	private float mLastMotionX;
	private static boolean move = false;
	private static boolean flag = true;
	public int abc = 0;

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean result = false;

		float x = event.getX();

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			System.out.println("ACTION_DOWN");
			// On the last page the parent keeps its right to intercept from the start; on any
			// other page it is blocked until the drag direction is known. A non-null adapter is
			// required here and in the move branches.
			if (getCurrentItem() == getAdapter().getCount() - 1) {
			} else {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			move = false;
			flag = true;
			mLastMotionX = x;
			break;

		// ACTION_UP falls through to ACTION_CANCEL, so both hand interception back to the parent
		// before dispatching normally.
		case MotionEvent.ACTION_UP:
			System.out.println("ACTION_UP");
		case MotionEvent.ACTION_CANCEL:
			System.out.println("ACTION_CANCEL");
			getParent().requestDisallowInterceptTouchEvent(false);
			break;

		case MotionEvent.ACTION_MOVE:
			move = true;
			System.out.println("ACTION_MOVE  " + flag);
			// Drags past 5 px rightward on page 0 or leftward on the last page go to the parent;
			// every other direction and page keeps the gesture here. flag alternates on each such
			// move, so one move skips super while the next is dispatched. Example on page 0: down
			// at x=100, move to 107 gives 7 > 5 with flag true, so flag turns false and false is
			// returned without dispatch; a move to 110 flips flag back and dispatches. With a
			// single page, item 0 is also the last, and the page-0 branches win.
			if (x - mLastMotionX > 5 && getCurrentItem() == 0) {
				if (flag) {
					System.out.println(0);
					flag = false;
					getParent().requestDisallowInterceptTouchEvent(false);
					return result;
				} else {
					System.out.println("------0-----");
					flag = true;
					getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
			} else if (x - mLastMotionX < -5 && getCurrentItem() == 0) {
				if (flag) {
					System.out.println(1);
					flag = false;
					getParent().requestDisallowInterceptTouchEvent(true);
					result = true;
					break;
				} else {
					System.out.println("------1-----");
					flag = true;
					getParent().requestDisallowInterceptTouchEvent(true);
					break;
				}
			} else if (x - mLastMotionX > 5
					&& getCurrentItem() == getAdapter().getCount() - 1) {
				if (flag) {
					System.out.println(2);
					flag = false;
					getParent().requestDisallowInterceptTouchEvent(true);
					result = true;
					break;
				} else {
					System.out.println("------2-----");
					flag = true;
					getParent().requestDisallowInterceptTouchEvent(true);
					break;
				}
			} else if (x - mLastMotionX < -5
					&& getCurrentItem() == getAdapter().getCount() - 1) {
				if (flag) {
					System.out.println(3);
					flag = false;
					getParent().requestDisallowInterceptTouchEvent(false);
					result = true;
					break;
				} else {
					System.out.println("------3-----");
					flag = true;
					getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
			} else if (Math.abs(x - mLastMotionX) > 5
					&& getCurrentItem() != 0 && getCurrentItem() != getAdapter().getCount() - 1) {
				if (flag) {
					System.out.println(4);
					flag = false;
					getParent().requestDisallowInterceptTouchEvent(true);
					result = true;
					break;
				} else {
					System.out.println("------4-----");
					flag = true;
					getParent().requestDisallowInterceptTouchEvent(true);
					break;
				}
			} else {
				// Moves within 5 px of the down point are consumed without reaching the pager.
				System.out.println("------------");
				return true;
			}
		default:
			break;
		}

		// result is true only when a branch above claimed the event, in which case the pager
		// itself never sees it.
		if (!result) {
			result = super.dispatchTouchEvent(event);
		}

		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

}
