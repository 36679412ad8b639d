/*
 * Loads the bundled system properties resource into Variable and Constants, together with the
 * package and version data read from the context. InitUtil.init calls it before its other steps
 * because they read these values.
 */
package com.zenbefen.android.chinablue.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.zenbefen.android.chinablue.variety.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SystemPropertyUtil {

    public static void initSystemProperties(Context context, SharedPreferenceService spu) {

        // Sets the ad directory only if it is still empty, so the method also works when called
        // outside InitUtil.init.
        if(TextUtils.isEmpty(Variable.AD_PATH)){
            Variable.AD_PATH = context.getDir("ad", Context.MODE_PRIVATE).getAbsolutePath() + "/";
        }
        
        InputStream is = context.getResources().openRawResource(R.raw.system);
        Properties properties = new Properties();
        try {
            // If loading throws IOException, none of the assignments below run and each field
            // keeps its earlier value. The stream is closed in finally either way.
            properties.load(is);
            // 是否调试模式
            Variable.IS_DEBUG = false;
            //是否Crash 到文件
            Variable.CRASH_2_FILE = Boolean.parseBoolean(properties.getProperty("crash2file", "false"));
            // Missing dbversion and maintype keys fall back to 1. dbname has no default, so
            // whatever the file gives replaces the built-in database name.
            Variable.DATABASE_VERSION = Integer.parseInt(properties.getProperty("dbversion", "1"));
            Variable.DATABASE_NAME = properties.getProperty("dbname");
            try {
                    // Each path is external storage plus the configured subpath and a trailing
                    // slash. If building either one throws, both fall back to the app cache
                    // directory.
                    Variable.FILE_PATH = Environment.getExternalStorageDirectory() + properties.getProperty("filepath") + "/";
                    Variable.LOG_PATH = Environment.getExternalStorageDirectory() + properties.getProperty("logpath") + "/";
            } catch (Exception e) {
                Variable.FILE_PATH = context.getCacheDir() + "/";
                Variable.LOG_PATH = context.getCacheDir() + "/";
                Util.e("init", "init Variable.FILE_PAH,LOG_PAHT error ： " + e.getMessage());
            }

            Variable.MAIN_TYPE = Integer.parseInt(properties.getProperty("maintype", "1"));

            // 取当前版本
            Variable.PACKAGE_NAME = context.getPackageName();
            // The version code is stored as a string, while the version name is later compared
            // against the saved one to detect first opens.
            Variable.APP_VERSION_CODE = String.valueOf(Util.getVersionCode(context));
            Variable.APP_VERSION_NAME = Util.getVersionName(context);
            Constants.API_HOST = properties.getProperty("apihost");
            Constants.APP_KEY = properties.getProperty("appkey");
            Constants.APP_ID = properties.getProperty("appid");
            
            Constants.SINA_CONSUMER_KEY = properties.getProperty("sina_sonsumer_key");
            Constants.SINA_REDIRECT_URL = properties.getProperty("sina_redirect_url");
            Constants.TENCENT_CONSUMER_KEY = properties.getProperty("tencent_sonsumer_key");
            Constants.TENCENT_REDIRECT_URL = properties.getProperty("tencent_redirect_url");
            Constants.TENCENT_APP_SECRET = properties.getProperty("tencent_app_secret");
            Constants.WEIXIN_APP_ID = properties.getProperty("weixin_app_id");
            Constants.RENREN_API_KEY = properties.getProperty("renren_app_key");
            Constants.RENREN_SECRET_KEY = properties.getProperty("renren_secert_key");
            Constants.RENREN_APP_ID = properties.getProperty("renren_app_id");
            Constants.TENCENT_ZONE_APP_ID = properties.getProperty("qq_zone_app_id");
            Constants.TENCENT_ZONE_APP_KEY = properties.getProperty("qq_zone_app_key");
        } catch (IOException e) {
            Util.e(e.getMessage());
        } finally {
            Util.closeStream(is);
        }

    }
}
