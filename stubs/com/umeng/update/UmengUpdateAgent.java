/*
 * Plain stand-in for the Umeng update SDK: there is no update server here, so there is never an
 * update to offer.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void update(Context context) {
	}
}
