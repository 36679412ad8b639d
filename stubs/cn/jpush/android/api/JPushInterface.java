/*
 * Plain stand-in for the JPush push SDK: there is no push server here, so it takes the device's
 * alias and tags and sends nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
	}

	public static void init(Context context) {
	}
}
