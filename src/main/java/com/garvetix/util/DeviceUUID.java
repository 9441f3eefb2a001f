package com.garvetix.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One id for this install: made on the first call and kept in the app's preferences.
 */
public class DeviceUUID {
    private final SharedPreferences prefs;

    private DeviceUUID(Context context) {
        prefs = context.getSharedPreferences("device_uuid", Context.MODE_PRIVATE);
    }

    public static DeviceUUID obtain(Context context) {
        return new DeviceUUID(context);
    }

    public synchronized String getDeviceUUID() {
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }
}
