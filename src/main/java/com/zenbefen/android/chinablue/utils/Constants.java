/*
 * Every field is a mutable static that stays null until startup code assigns it, so a URL built
 * earlier by Util.getUrl holds the text "null" in its place.
 */
package com.zenbefen.android.chinablue.utils;

/**
 * 接口与第三方平台的配置, set from res/raw/system by SystemPropertyUtil.
 */
public class Constants {

	/** 接口地址 (host:port) */
	public static String API_HOST;
	public static String APP_KEY;
	public static String APP_ID;

	public static String SINA_CONSUMER_KEY;
	public static String SINA_REDIRECT_URL;
	public static String TENCENT_CONSUMER_KEY;
	public static String TENCENT_REDIRECT_URL;
	public static String TENCENT_APP_SECRET;
	public static String WEIXIN_APP_ID;
	public static String RENREN_API_KEY;
	public static String RENREN_SECRET_KEY;
	public static String RENREN_APP_ID;
	public static String TENCENT_ZONE_APP_ID;
	public static String TENCENT_ZONE_APP_KEY;
}
