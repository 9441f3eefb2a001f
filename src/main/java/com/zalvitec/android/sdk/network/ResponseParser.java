/*
 * Turns a parameter map into form fields, posts it synchronously with HttpConnection and parses
 * the reply as a JSON object.
 */
package com.zalvitec.android.sdk.network;

import com.garvetix.util.BaseNameValuePair;
import com.garvetix.util.HttpConnection;
import com.zalvitec.android.sdk.SdkCore;
import com.zalvitec.android.sdk.utils.ResourceUtils;

import cz.msebera.android.httpclient.NameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts signed requests to the SDK's server, at the string hw_server_url, and reads its JSON
 * reply. Call it off the main thread.
 */
public class ResponseParser {

    /**
     * Posts to the verify route; this method sends the params as given and does not sign them.
     */
    public static JSONObject verifyGooglePlayOrder(Map<String, Object> params) throws JSONException {
        return post("verify", params);
    }

    public static JSONObject post(String route, Map<String, Object> params) throws JSONException {
        List<NameValuePair> form = new ArrayList<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            form.add(new BaseNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
        }
        final String[] reply = new String[1];
        // The route is appended to the resource string as-is, with no separator added.
        String url = ResourceUtils.getString(SdkCore.getInstance().getContext(), "hw_server_url") + route;
        HttpConnection.create(url, form, new HttpConnection.CallbackListener() {
            @Override
            public void callBack(int code, String response) {
                reply[0] = response;
            }
        }).exec(false);
        // exec(false) calls back before returning, so reply[0] is already set here. After a failed
        // request it holds the error text, which is not JSON, so this line throws JSONException.
        return new JSONObject(reply[0]);
    }
}
