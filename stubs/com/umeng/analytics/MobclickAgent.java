/*
 * Plain stand-in for the Umeng analytics SDK: there is no analytics or online-config server here,
 * so events go nowhere and no online parameter is ever set.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
