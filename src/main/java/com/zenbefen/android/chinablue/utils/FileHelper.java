/*
 * Registers the app's three content modules in the shared Variable.mModuleMap under the keys
 * "news", "tv" and "vod". Each entry ties a list fragment class and a detail screen class, stored
 * by class name, to a localized tab label; the Context is needed only to read those label strings.
 */
package com.zenbefen.android.chinablue.utils;

import android.content.Context;

import com.zenbefen.android.chinablue.activity.LivePlayerActivity;
import com.zenbefen.android.chinablue.activity.NewsDetailActivity;
import com.zenbefen.android.chinablue.activity.VodDetailActivity;
import com.zenbefen.android.chinablue.bean.ModuleBean;
import com.zenbefen.android.chinablue.fragment.BCFragment;
import com.zenbefen.android.chinablue.fragment.NewsFragment;
import com.zenbefen.android.chinablue.fragment.VodFragment;
import com.zenbefen.android.chinablue.variety.R;

public class FileHelper {

	/**
	 * 模块配置: the three modules MainActivity opens.
	 */
	public static void initModule(Context context) {
		Variable.mModuleMap.put("news", new ModuleBean(NewsFragment.class.getName(),
				context.getString(R.string.tab_label_news), NewsDetailActivity.class.getName()));
		Variable.mModuleMap.put("tv", new ModuleBean(BCFragment.class.getName(),
				context.getString(R.string.tab_label_bc), LivePlayerActivity.class.getName()));
		Variable.mModuleMap.put("vod", new ModuleBean(VodFragment.class.getName(),
				context.getString(R.string.tab_label_vod), VodDetailActivity.class.getName()));
	}
}
