/*
 * Stand-in for the modified afinal library's BitmapCommonUtils, which no registry serves: the
 * app's cache folder where the image loader keeps its files (external while storage allows).
 */
package net.tsz.afinal.bitmap.core2;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class BitmapCommonUtils {

	public static File getExternalCacheDir(Context context) {
		return StorageUtils.getCacheDirectory(context);
	}
}
