package com.zalvitec.android.sdk.utils;

import android.content.Context;

import com.zalvitec.android.sdk.view.floatwindow.ResourceUtil;

/**
 * Reads the app's strings by name. A resource name holds no '-', so each one in the name is
 * read as '_': google-signin-client_id is the string google_signin_client_id.
 */
public class ResourceUtils {

    public static String getString(Context context, String name) {
        return context.getString(ResourceUtil.getResourceId(context, "string", name.replace('-', '_')));
    }
}
