/*
 * Keeps the activity passed to onCreate in a static field.
 */
package com.garvetix.api;

import android.app.Activity;

public class SdkParamsConfig {
	private static Activity mMainActivity;


	public static void onCreate(Activity activity) {
		SdkParamsConfig.mMainActivity = activity;

	}

}
