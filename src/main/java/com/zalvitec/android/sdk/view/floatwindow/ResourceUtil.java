package com.zalvitec.android.sdk.view.floatwindow;

import android.content.Context;

/**
 * Finds the app's resources by type and name; 0 when there is none.
 */
public class ResourceUtil {

    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
