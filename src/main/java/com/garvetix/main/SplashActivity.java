/*
 * Declares an Activity subclass with no members, so it behaves as a plain Activity.
 */
package com.garvetix.main;

import android.app.Activity;

public class SplashActivity extends Activity {
}
