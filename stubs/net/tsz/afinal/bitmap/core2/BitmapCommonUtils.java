/*
 * Stand-in for the modified afinal library's BitmapCommonUtils, which no registry serves: the
 * app's external cache folder, where the image cache lives.
 */
package net.tsz.afinal.bitmap.core2;

import android.content.Context;

import java.io.File;

public class BitmapCommonUtils {

	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
}
