/*
 * Static accessors for device details that callers can use without a Context. The density and
 * carrier methods read through the activity stored by init, so init must run first. The
 * Build-based methods and getUUid, which uses the application context through DeviceUUID, work
 * without it.
 */
package com.garvetix.api;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.garvetix.main.GameApplication;
import com.garvetix.main.GameMainActivity;
import com.garvetix.util.DeviceUUID;

/**
 * 获取设备信息相关工具类
 *
 */
public class GardeniaDeviceInfo {
	
	private static GameMainActivity mAcitivity = null;

	public static void init(GameMainActivity activity) {
		GardeniaDeviceInfo.mAcitivity = activity;
	}
	
	public static float getDensity()
	{
        // A new DisplayMetrics is filled from the default display on each call, so the value
        // reflects the display at the time of the call.
        DisplayMetrics dm = new DisplayMetrics();
        mAcitivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }
	
	public static int getDensityDpi()
	{
        DisplayMetrics dm = new DisplayMetrics();
        mAcitivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.densityDpi;
    }
	
	public static String getManuFactuer() {
		return Build.MANUFACTURER;
	}
	
	public static String getModel() {
		return Build.MODEL;
	}
	
	public static String getSystemVer() {
		return Build.VERSION.RELEASE;
	}
	
	public static String getUUid() {
		return DeviceUUID.obtain(GameApplication.getContext()).getDeviceUUID();
	}

	/**
	 * 获取运营商的函数
	 */
	public static String getCarrier() {
		TelephonyManager telephonyManager = (TelephonyManager) mAcitivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		// With no SIM present this can be an empty string; only null is replaced by the fixed
		// placeholder label below.
		String carrierName = telephonyManager.getSimOperatorName();
		if (carrierName == null) {
			carrierName = "未知运营商";
		}
		return carrierName;
	}
}
