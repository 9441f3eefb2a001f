/*
 * Reads SDK configuration strings from two places: a properties file named "overseasdk" in the
 * app's assets, and the meta-data block of the app's manifest. Both methods catch every exception
 * and only print it. The asset reader returns null when the file or key is missing, while the
 * manifest reader returns an empty string, so callers must check for both.
 */
package com.uu.uuinvite.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.InputStream;
import java.util.Properties;

public class Utils {

    // <editor-fold defaultState="collapsed" desc="读取assets配置文件中的参数">
    public static String getPropertiesParameter(Context context, String key) {
        String value = null;
        try {
            //读取配置文件
            Properties prop = new Properties();
            InputStream in = context.getAssets().open("overseasdk");
            try {
                prop.load(in);
            } finally {
                // Closed in finally so the asset stream is released even when load throws.
                in.close();
            }
            //读取参数
            value = prop.getProperty(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    // </editor-fold>

    // <editor-fold defaultState="collapsed" desc="检查AndroidManifest文件">
    /**
     * 在AndroidMainifest.xml中读取meta-data信息
     */
    public static String getMetaParam(Context context, String key) {
        String value = "";
        try {
            ApplicationInfo applicationInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                Object obj = applicationInfo.metaData.get(key);
                if (obj != null) {
                    // Meta-data values can be numbers or booleans, so toString is used; for
                    // example an integer 123 comes back as "123".
                    value = obj.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    // </editor-fold>
}
