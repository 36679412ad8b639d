/*
 * Runs the app's startup sequence and stores the results in the static fields of Variable and
 * Constants. init first sets the ad directory. It then loads the bundled properties, screen data
 * and modules, because later steps read values set there: the version check compares against
 * APP_VERSION_NAME, the saved login opens the database named in the properties, and the push tags
 * use IS_DEBUG. The login check and initMobile_client send asynchronous requests, so their
 * callbacks can change shared user fields after init has returned. initMobile_client is not called
 * by init and reads the IS_FIRST_OPEN flag that init sets.
 */
package com.zenbefen.android.chinablue.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.zenbefen.android.chinablue.bean.SettingBean;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * Title: InitUtil
 * Description: App初始化的信息集合
 */
public class InitUtil {

	public static void init(Context context) {
		Variable.AD_PATH = context.getDir("ad", Context.MODE_PRIVATE).getAbsolutePath() + "/";
		SharedPreferenceService spu = SharedPreferenceService.getInstance(context);
		// 配置文件的初始化
		SystemPropertyUtil.initSystemProperties(context, spu);

		// 屏幕尺寸数据初始化
		ScreenUtil.initScreenProperties(context);
		// 模块管理类
		FileHelper.initModule(context);
		// Must follow initSystemProperties, which sets the current APP_VERSION_NAME that this step
		// compares against.
		initAppUpdate(context, spu);
		initUser(context);

		initJpush(context, spu);
		initUmeng(context);
	}
	
	/**
	 * Turns on the recommended-apps feature only when the online parameter is JSON whose open
	 * field is the string "1"; an empty value, malformed JSON or a value such as {"open":"0"}
	 * leaves it false.
	 */
	private static void initUmeng(Context context){
		String result = MobclickAgent.getConfigParams(context, "android_apps");
		Variable.RECOMMENDAPPS_OPEN = false;
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject obj = new JSONObject(result);
				if(obj.has("open") && obj.getString("open").equals("1")){
					Variable.RECOMMENDAPPS_OPEN = true;
				}
			} catch (Exception e) {
				
			}
		} 
	}

	/**
	 * Registers with JPush using the IMEI as alias and two tags: the build kind and the version
	 * name with dots turned into underscores, so 1.2.0 becomes 1_2_0, because isValidTagAndAlias
	 * rejects dots.
	 */
	private static void initJpush(Context context, SharedPreferenceService spu) {
		String sdkStateStr = "";
		if (Variable.IS_DEBUG)
			sdkStateStr = "debug";
		else
			sdkStateStr = "release";
		Util.i("init", "该版本是：" + sdkStateStr);
		String version_name = String.valueOf(Util.getVersionName(context));
		version_name = version_name.replaceAll("\\.", "_");

		// 调用JPush API设置Tag
		String[] sArray = {sdkStateStr, version_name };
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String tagItem : sArray) {
			// One invalid tag returns at once, so neither setAliasAndTags nor JPushInterface.init
			// runs and IS_RECEIVE_NOTIFY keeps its previous value.
			if (!isValidTagAndAlias(tagItem)) {
				return;
			}
			tagSet.add(tagItem);
		}
		JPushInterface.setAliasAndTags(context, Util.getIMEI(context), tagSet);// 设置tag
		JPushInterface.init(context);
		Variable.IS_RECEIVE_NOTIFY = spu.get("is_receive_notify", true);
	}
	
	/**
	 * Reports device and app details to mobile_client.php as GET parameters. Each value is encoded
	 * in its own try block, so a value that fails to encode is left out and the others are still
	 * sent. The reply is only logged.
	 */
	public static void initMobile_client(Context context, SharedPreferenceService spu){
		Map<String, String> paramsMap = new HashMap<String, String>();
		try {
			paramsMap.put("system", Util.enCodeUtf8(Util.getSystem()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			paramsMap.put("program_name", Util.enCodeUtf8(Util.getProgramName(context)));
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		try {
			paramsMap.put("types", Util.enCodeUtf8(Util.getTypes()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			paramsMap.put("debug", Util.enCodeUtf8(Util.getDebug()));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	try {
    		paramsMap.put("program_version", Util.enCodeUtf8(Util.getVersionName(context)));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	try {
    		paramsMap.put("device_token", Util.enCodeUtf8(Util.getDeviceToken(context)));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	try {
    		paramsMap.put("long", Util.enCodeUtf8(Variable.LNG));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	try {
    		paramsMap.put("lat", Util.enCodeUtf8(Variable.LAT));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	try {
    		paramsMap.put("imei", Util.enCodeUtf8(Util.getIMEI(context)));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	try {
    		paramsMap.put("iccid", Util.enCodeUtf8(Util.getICCID(context)));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// The install flag is sent only when initAppUpdate found a new or changed version on this
    	// launch.
    	if(Variable.IS_FIRST_OPEN){
    		try {
				paramsMap.put("insta", Util.enCodeUtf8("1"));
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	try {
			paramsMap.put("phone_num", Util.enCodeUtf8(Util.getPhoneNum(context)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String url = Util.getUrl("mobile_client.php", paramsMap);
			Util.i("初始化mobile_client : " + url);
			FinalHttp fh = new FinalHttp();
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t, String url) {
					super.onSuccess(t, url);
					Util.i("初始化mobili_client success : " + t);

				}

				@Override
				public void onFailure(Throwable t, String strMsg, String url) {
					super.onFailure(t, strMsg, url);
					Util.e("初始化mobili_client error : " + strMsg);

				}

			});
		} catch (Exception e) {
			Util.e("初始化mobili_client error : " + e);
		}
	}

	/**
	 * Copies the first SettingBean row into the SETTING_USER fields as the signed-in user. If that
	 * gives a token, m_member.php is asked to check it. A reply containing ErrorCode or ErrorText
	 * deletes every SettingBean row and blanks all user fields. A network failure keeps the cached
	 * login.
	 */
	private static void initUser(Context context) {
		try {
			final FinalDb fdb = FinalDb.create(context, Variable.DATABASE_NAME, Variable.IS_DEBUG, Variable.DATABASE_VERSION,
					new FinalDb.DbUpdateListener() {

						@Override
						public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
							
						}
					});
			List<SettingBean> users = fdb.findAll(SettingBean.class);
			if(users != null && users.size() > 0){
				SettingBean bean = users.get(0);
				Variable.SETTING_USER_NAME = bean.getName();
				Variable.SETTING_USER_TOKEN = bean.getAccess_token();
				Variable.SETTING_USER_ID = bean.getMember_id();
				Variable.SETTING_USER_AVATAR = bean.getAvatar();
				Variable.SETTING_USER_TYPE = bean.getType();
				Variable.SETTING_USER_MOBILE = bean.getPhone();
			}
			// Both null and empty mean no login, so no request is made when the table had no rows.
			if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				
				String url = Util.getUrl("m_member.php?access_token="+Variable.SETTING_USER_TOKEN, null);
				FinalHttp fh = new FinalHttp();
				fh.get(url, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						if(!TextUtils.isEmpty(t)){
							if(t.contains("ErrorCode") || t.contains("ErrorText"))
							{
								//token过期后清空设置值
								fdb.deleteByWhere(SettingBean.class, null);
								Variable.SETTING_USER_NAME = "";
								Variable.SETTING_USER_TOKEN = "";
								Variable.SETTING_USER_ID = "";
								Variable.SETTING_USER_AVATAR= "";
								Variable.SETTING_USER_TYPE = "";
								Variable.SETTING_USER_MOBILE = "";
							}
						}
						
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);

					}

				});
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 判断是否符合tag规范
	 */
	public static boolean isValidTagAndAlias(String s) {
		// Accepts only CJK characters from U+4E00 to U+9FA5, ASCII letters, digits, underscore and
		// hyphen, and {0,} lets the empty string pass. For example "release" and "2_1_0" match but
		// "2.1.0" does not.
		Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
		Matcher m = p.matcher(s);
		return m.matches();
	}

	/**
	 * The stored value defaults to 0.0.0, so a fresh install counts as a first open. With 1.0.0
	 * stored and 1.1.0 current, the flag becomes true and 1.1.0 is saved, so the next launch gives
	 * false.
	 */
	private static void initAppUpdate(Context context, SharedPreferenceService spu) {
		String versionName = spu.get("APP_VERSION_NAME", "0.0.0");
		if (!versionName.equals(Variable.APP_VERSION_NAME)) {
			Variable.IS_FIRST_OPEN = true;
			spu.put("APP_VERSION_NAME", Variable.APP_VERSION_NAME);
		} else {
			Variable.IS_FIRST_OPEN = false;
		}
	}
}
