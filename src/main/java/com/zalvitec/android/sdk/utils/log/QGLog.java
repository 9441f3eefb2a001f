/*
 * Passes each debug, info and error message, with its tag, straight to Android's Log at the
 * matching level.
 */
package com.zalvitec.android.sdk.utils.log;

import android.util.Log;

/**
 * The SDK's log.
 */
public class QGLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
