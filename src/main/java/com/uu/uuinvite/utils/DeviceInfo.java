/*
 * Derives a device identifier by concatenating build fields, the Google advertising ID, the
 * Android secure ID and the system serial property, then hashing the text with MD5 into a
 * 32-character uppercase hex string. getDeviceUniqueId drives the flow and calls the other two
 * methods. getADID is static and turns every failure into an empty string, while getAndroidId
 * caches its value in an instance field so later calls on the same object skip the settings
 * lookup. Any missing part becomes the literal "null", so the concatenated layout keeps its shape.
 */
package com.uu.uuinvite.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 获取每部终端特有的唯一ID
 */
public class DeviceInfo {
    /**
     * These fields are overwritten on each getDeviceUniqueId call, so one instance shared across
     * threads can mix values from two calls.
     */
    private String m_szDevIDShort = "";
    private String serialnum = "";
    private String allInfo = "";
    private String mAndroidId = "";

    private String TAG = "sdk_platform";


    /**
     * 获取设备的唯一的ID
     */
    public String getDeviceUniqueId(Context context) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Callers get null rather than an ID when MD5 is unavailable, so they must handle it.
            return null;
        }
        // The build fields are joined with no separator, so only the whole string matters, not
        // where one field ends.
        m_szDevIDShort = Build.BOARD
                + Build.BRAND
                + Build.DEVICE
                + Build.DISPLAY
                + Build.ID
                + Build.MANUFACTURER;

        String deviceId = getADID(context);

        String androidId = getAndroidId(context);


        // Reads the hidden SystemProperties.get by reflection with "unknown" as the default; any
        // exception is swallowed and leaves serialnum as it was, empty on a first call, which then
        // becomes "null" below.
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", new Class[] {
                    String.class, String.class
            });
            serialnum = (String) get.invoke(c, new Object[] {
                    "ro.serialno", "unknown"
            });
        } catch (Exception e) {
        }

        // For example, with no advertising ID and an empty serial the hashed text is the build
        // prefix + "null" + the Android ID + "null".
        String uniqueId = m_szDevIDShort + (TextUtils.isEmpty(deviceId) ? "null" : deviceId) + (TextUtils.isEmpty(androidId) ? "null" : androidId)
                + (!TextUtils.isEmpty(serialnum) ? serialnum : "null");
        Log.d(TAG, "m_szDevIDShort:" + m_szDevIDShort);
        Log.d(TAG, "androidId:" + androidId);
        Log.d(TAG, "deviceId:" + deviceId);
        Log.d(TAG, "serialnum:" + serialnum);
        allInfo = "m_szDevIDShort:" + m_szDevIDShort + "&&" + "androidId:" + androidId + "&&" + "adid" + deviceId + "&&" + "serialnum" + serialnum;

        messageDigest.update(uniqueId.getBytes(), 0, uniqueId.length());
        byte[] md5Data = messageDigest.digest();
        String strPwd = new String();
        // Each byte is masked to 0..255 and values up to 15 get a leading zero, so 0x0a becomes
        // "0a" and the 16-byte digest always gives 32 characters.
        for (int i = 0; i < md5Data.length; i++) {
            int temp = md5Data[i] & 0xff;
            if (temp <= 0xf) {
                strPwd += "0";
            }
            strPwd += Integer.toHexString(temp);
        }
        // An English locale keeps the uppercasing independent of the device language.
        uniqueId = strPwd.toUpperCase(Locale.ENGLISH);
        Log.d(TAG, "uniqueId:" + uniqueId);

        return uniqueId;
    }

    public static String getADID(Context context) {
        String adid = "";
        try {
            // 获取Google advertising ID
            adid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            adid = "";
            try {
                // 获取google adid失败时读取一次 Settings.Secure.ANDROID_ID，结果不使用
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e1) {
                adid = "";
            }
        }
        return adid;
    }


    public String getAndroidId(Context context) {
        try {
            // The cache is filled only while it is empty, so a null or empty result from Settings
            // is fetched again on the next call.
            if (TextUtils.isEmpty(mAndroidId)) {
                mAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            return mAndroidId;
        } catch (Exception e) {
        }
        return "";
    }


}
