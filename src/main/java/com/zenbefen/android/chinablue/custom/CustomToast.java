/*
 * Builds a Toast whose view is the inflated custom_toast layout with the text put in its message
 * TextView; the resource-id form looks the string up and delegates. Callers still call show().
 */
package com.zenbefen.android.chinablue.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.chinablue.variety.R;

/**
 * Toast showing its text in the custom_toast layout.
 */
public class CustomToast {

	public static Toast makeText(Context context, String text, int duration) {
		// No parent is passed, so the layout root's own layout parameters are dropped.
		View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
		((TextView) view.findViewById(R.id.message)).setText(text);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration);
		return toast;
	}

	public static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getString(resId), duration);
	}
}
