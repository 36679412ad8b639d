/*
 * Holds app-wide settings and session state as mutable static fields. Startup code overwrites the
 * defaults, and other classes read or write the fields directly.
 */
package com.zenbefen.android.chinablue.utils;

import com.zenbefen.android.chinablue.bean.ModuleBean;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Title: Variable Description:此类处理系统的基本配置，如版本，数据库的开关，log的开关等
 * 
 */
public class Variable {
	public static final String MARKET_ID = "4";
	
	/** 数据库名称 */
	public static String DATABASE_NAME = "ChinaBlue_News.db";
	/**
	 * Replaced by the dbversion property at startup.
	 */
	public static int DATABASE_VERSION = 1;

	/** 系统网络传入的SDK版本号 */
	public static int SDK_VERSION = 0;

	/**
	 * Starts true, but initSystemProperties sets it to false on every startup.
	 */
	public static boolean IS_DEBUG = true;

	public static boolean CRASH_2_FILE = true;

	/** 默认 Log TAG */
	public static String DEFAULT_LOG_TAG = "chinablue";

	/** app 版本号 */
	public static String APP_VERSION_NAME = "0.0.0";

	public static String APP_VERSION_CODE = "0";

	/** 文件路径 */
	public static String FILE_PATH = "";

	public static String LOG_PATH = "";

	/** 包名 */
	public static String PACKAGE_NAME = "";

	/** App类型 */
	public static int MAIN_TYPE = 1;

	/** app 第一次在打开时间 */
	public static int OPEN_TIME = 0;

	/** 分辨率 */

	public static float DENSITY = 1.0f;

	public static int WIDTH = 0;
	public static int HEIGHT = 0;

	/** 模块信息缓存 */
	public static Map<String, ModuleBean> mModuleMap = new HashMap<String, ModuleBean>();
	
	/** 是否登录 */
	public static String SETTING_USER_NAME = null;
	/**
	 * Null until a saved login is loaded and set to empty strings when the server rejects the
	 * token. Checks with TextUtils.isEmpty treat both as logged out.
	 */
	public static String SETTING_USER_TOKEN = null;
	public static String SETTING_USER_TYPE = null;
	public static String SETTING_USER_ID = null;
	public static String SETTING_USER_AVATAR = null;
	public static String SETTING_USER_MOBILE = null;
	/** 字体大小0~2 */
	public static int CONTENT_TEXT_SIZE_LEVEL = 1;
	
	/** 内容多于此数量将显示翻页按钮 */
	public static int DEFAULT_COUNT = 20;
	
	/** 城市名称  */
	public static String CITY_NAME = "无锡";
	/** 当前所在位置 */
	public static String LAT = "";
	/**
	 * Sent as the long and lat query parameters by initMobile_client.
	 */
	public static String LNG = "";
	
	/** 是否是第一次安装  */
	public static boolean IS_FIRST_OPEN = true;
	
	/** 启动图  */
	public static String AD_PATH = null ;
	
	/** 本地推送  */
	public static boolean IS_RECEIVE_NOTIFY = true;
	
	/** 是否开放 [推荐应用下载] 功能  */
	public static boolean RECOMMENDAPPS_OPEN = false;
	
	/** 用于保存已读新闻 ItemId */
	public static Set<String> READED_ITEM_IDS = new HashSet<String>();
	
	public static boolean COMMENT_RESULT = false;
	public static String COMMENT_CONTENT = null;
	
	
}
