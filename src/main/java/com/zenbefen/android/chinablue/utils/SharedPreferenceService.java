/*
 * Wraps one private preferences file named by Variable.DEFAULT_LOG_TAG; getInstance makes a new
 * wrapper each call, yet all wrappers reach the same stored values. put saves with commit, which
 * blocks until written.
 */
package com.zenbefen.android.chinablue.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置的读写
 */
public class SharedPreferenceService {

	private SharedPreferences sp;

	private SharedPreferenceService(Context context) {
		sp = context.getSharedPreferences(Variable.DEFAULT_LOG_TAG, Context.MODE_PRIVATE);
	}

	public static SharedPreferenceService getInstance(Context context) {
		return new SharedPreferenceService(context);
	}

	public String get(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public boolean get(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
