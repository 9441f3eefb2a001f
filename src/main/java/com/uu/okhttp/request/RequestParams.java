package com.uu.okhttp.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of a request, in the order they are put; numbers are sent as text.
 */
public class RequestParams {
    public final Map<String, String> urlParams = new LinkedHashMap<>();

    public void put(String key, Object value) {
        urlParams.put(key, String.valueOf(value));
    }

    @Override
    public String toString() {
        return urlParams.toString();
    }
}
