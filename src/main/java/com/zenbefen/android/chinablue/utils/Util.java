/*
 * Gathers static helpers: logging under a default tag, app version and device identifiers,
 * building API and sized image URLs, network and storage checks, and a small request cache. find
 * and save share that cache: save replaces any row for a URL with the new data and a millisecond
 * timestamp, and find returns the last row for that URL or null.
 */
package com.zenbefen.android.chinablue.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenbefen.android.chinablue.application.MainApplication;
import com.zenbefen.android.chinablue.bean.DBListBean;
import com.zenbefen.android.chinablue.variety.R;

import java.io.Closeable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class Util {

	public static void i(String msg) {
		i(Variable.DEFAULT_LOG_TAG, msg);
	}

	public static void i(String tag, String msg) {
		// String.valueOf logs a null message as "null" instead of passing null to Log.
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(Variable.DEFAULT_LOG_TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static String getVersionName(Context context) {
		try {
			// The caller's own package is installed, so the catch only satisfies the checked
			// exception; it yields "" here and 0 in getVersionCode.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * The telephony values are "" when the device's permissions refuse them.
	 */
	public static String getIMEI(Context context) {
		try {
			// The platform can return null, for example with no SIM, and that null is passed on
			// unchanged.
			return getTelephony(context).getDeviceId();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getICCID(Context context) {
		try {
			return getTelephony(context).getSimSerialNumber();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPhoneNum(Context context) {
		try {
			return getTelephony(context).getLine1Number();
		} catch (Exception e) {
			return "";
		}
	}

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getDeviceToken(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getSystem() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public static String getProgramName(Context context) {
		return context.getString(R.string.app_name);
	}

	public static String getTypes() {
		return Build.MODEL;
	}

	public static String getDebug() {
		return Variable.IS_DEBUG ? "1" : "0";
	}

	public static String enCodeUtf8(String s) throws UnsupportedEncodingException {
		// Encodes for a query value: spaces become "+", so "a b&c" gives "a+b%26c".
		return URLEncoder.encode(s, "UTF-8");
	}

	/**
	 * 接口地址: path on Constants.API_HOST with appkey, appid and the given parameters, whose
	 * values must already be encoded.
	 */
	public static String getUrl(String path, Map<String, String> params) {
		StringBuilder sb = new StringBuilder("http://" + Constants.API_HOST + "/" + path);
		sb.append(path.contains("?") ? "&" : "?");
		sb.append("appkey=" + Constants.APP_KEY + "&appid=" + Constants.APP_ID);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Parameters follow appkey and appid in the map's own iteration order; a null map
				// adds none.
				sb.append("&" + entry.getKey() + "=" + entry.getValue());
			}
		}
		return sb.toString();
	}

	/**
	 * The image at the given size; an empty url stays as it is.
	 */
	public static String getImageUrlByWidthHeight(String url, int width, int height) {
		if (isEmpty(url)) {
			return url;
		}
		// Example: "x.jpg?v=2" at 160x90 gives "x.jpg?v=2&width=160&height=90"; "x.jpg" gives
		// "x.jpg?width=160&height=90".
		return url + (url.contains("?") ? "&" : "?") + "width=" + width + "&height=" + height;
	}

	public static boolean isConnected() {
		// Uses the application object, so it works without an Activity; info is null when no
		// network is active.
		ConnectivityManager manager = (ConnectivityManager) MainApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean hasStorage() {
		// Only a mounted, writable card counts; read-only media gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
				// A failing close is logged, not thrown, so this can sit in a finally block.
				e(e.getMessage());
			}
		}
	}

	/**
	 * 读取缓存: the entry saved for url, or null.
	 */
	public static Object find(FinalDb fdb, Class<?> clazz, String url) {
		List<?> list = fdb.findAllByWhere(clazz, "url = ?", url);
		// The last row in list order is returned; after save there is only one row per URL.
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	/**
	 * 保存缓存: replaces the entry for url, stamped with the current time.
	 */
	public static void save(FinalDb fdb, Class<DBListBean> clazz, String data, String url) {
		// Deleting first keeps a single row per URL, so find sees just the newest data.
		fdb.deleteByWhere(clazz, "url = ?", url);
		DBListBean bean = new DBListBean();
		bean.setUrl(url);
		bean.setData(data);
		// Saved as a decimal millisecond string, the form XListView.setRefreshTime parses back.
		bean.setSave_time(System.currentTimeMillis() + "");
		fdb.save(bean);
	}
}
