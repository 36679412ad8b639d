/*
 * Copies the display's pixel width, height and density into Variable's shared statics; width and
 * height follow the orientation at call time.
 */
package com.zenbefen.android.chinablue.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

	/**
	 * 屏幕宽高与密度
	 */
	public static void initScreenProperties(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Variable.WIDTH = dm.widthPixels;
		Variable.HEIGHT = dm.heightPixels;
		Variable.DENSITY = dm.density;
	}
}
