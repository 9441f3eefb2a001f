package com.zalvitec.android.sdk.network;

import android.content.Context;

import com.garvetix.util.MD5;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a request to the SDK's server: the package name and the time in seconds are added, and
 * sign is the MD5 of every "key=value&" in key order.
 */
public class RequestSigner {

    public static Map<String, Object> sign(Context context, Map<String, Object> params) {
        Map<String, Object> signed = new TreeMap<>(params);
        signed.put("packageName", context.getPackageName());
        signed.put("time", System.currentTimeMillis() / 1000);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : signed.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        signed.put("sign", MD5.digest(text.toString()));
        return signed;
    }
}
