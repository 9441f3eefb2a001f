package com.uu.community;

import android.content.Context;

/**
 * Keeps the community info for the app.
 */
public class ForumUtils {

    public static void saveCommunityInfo(Context context, String data) {
        context.getSharedPreferences("uu_forum", Context.MODE_PRIVATE).edit().putString("communityInfo", data).apply();
    }
}
