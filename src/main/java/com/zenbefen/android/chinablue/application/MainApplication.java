/*
 * Sets up process-wide services when the application starts and exposes the instance through a
 * static getter that returns null until onCreate runs. It also holds an Activity reference and an
 * exit flag for callers to set and read.
 */
package com.zenbefen.android.chinablue.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.zenbefen.android.chinablue.utils.InitUtil;
import com.zenbefen.android.chinablue.utils.SharedPreferenceService;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class MainApplication extends Application{

	private static MainApplication mInstance = null;// singleton
	public boolean m_bKeyRight = true;

	private boolean mIsExitApp = false;
	private Activity mActivity;

	@Override
	public void onCreate() {
		super.onCreate();

		mInstance = this;
		// ImageLoader has to be initialized before any screen calls displayImage.
		initImageLoader(getApplicationContext());
		InitUtil.init(this);
		InitUtil.initMobile_client(this, SharedPreferenceService.getInstance(this));
	}
	
	public static MainApplication getInstance() {
		return mInstance;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	// ///////////// image library //////////////
	public static void initImageLoader(Context context) {

		// Five loader threads run just below normal priority, with a 1 MB LRU memory cache
		// (1,048,576 bytes). Each image is kept at only one size in memory, disc files are named
		// by MD5, and LIFO serves the newest requests first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory().threadPoolSize(5).memoryCache(new LruMemoryCache(1 * 1024 * 1024)).memoryCacheSize(1 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	public void exitApp() {
		mIsExitApp = true;
	}
	
	public boolean isExitApp() {
		return mIsExitApp;
	}
}
