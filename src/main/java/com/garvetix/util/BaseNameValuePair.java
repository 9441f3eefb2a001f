package com.garvetix.util;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

/**
 * One form field of a request that HttpConnection posts.
 */
public class BaseNameValuePair extends BasicNameValuePair {

    public BaseNameValuePair(String name, String value) {
        super(name, value);
    }
}
