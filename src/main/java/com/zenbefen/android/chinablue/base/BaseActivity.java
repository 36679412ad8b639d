/*
 * Sets up, in onCreate, helpers that subclasses reach through public fields: an HTTP client, the
 * app database opened with its name, debug flag and version, and the global image loader. Every
 * touch is shown to a gesture detector first; a mostly horizontal rightward fling calls
 * left2Right, and the back key calls goBack, both ending in finish() unless a subclass overrides
 * them.
 */
package com.zenbefen.android.chinablue.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.zenbefen.android.chinablue.custom.CustomToast;
import com.zenbefen.android.chinablue.utils.Variable;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

/**
 * Base for the app's screens: HTTP, the database and the image loader, toasts, and going back on
 * the back key or a left-to-right fling.
 */
public class BaseActivity extends FragmentActivity {

	/** 左滑返回的最小距离(px) */
	private static final int FLING_MIN_DISTANCE = 100;

	public Context mContext;
	public FinalHttp fh;
	public FinalDb fdb;
	public ImageLoader loader;

	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		this.fh = new FinalHttp();
		this.fdb = FinalDb.create(mContext, Variable.DATABASE_NAME, Variable.IS_DEBUG, Variable.DATABASE_VERSION, new FinalDb.DbUpdateListener() {

			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			}
		});
		this.loader = ImageLoader.getInstance();
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// e1 can be null when the detector never saw the down event. Example: a drag from
				// x=50 to x=200 with velocityX 800 and velocityY 200 goes back; an 80 px drag, or
				// a mostly vertical one, does not.
				if (e1 != null && e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > Math.abs(velocityY)) {
					left2Right();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector's result is ignored and the event still goes down the view tree, so lists
		// keep scrolling while a fling can still go back.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Returning true consumes the key, so the platform's own back handling does not run as
			// well.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void goBack() {
		finish();
	}

	public void left2Right() {
		goBack();
	}

	public void showToast(String message) {
		CustomToast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		CustomToast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}
}
