/*
 * Requests a new order from a server and reports the result through a callback. The caller's JSON
 * text is posted as a single form field named "extraInfo" through HttpConnection, and the reply is
 * parsed as JSON. The callback fires only when the HTTP status is 200, so any other status
 * produces no callback. If any argument is null, the method returns without sending anything.
 */
package com.garvetix.api;

import com.garvetix.util.BaseNameValuePair;
import com.garvetix.util.HttpConnection;

import cz.msebera.android.httpclient.NameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderUtils {

    public interface OrderCallback{
        public void onSuccess(String orderId, String param);
        public void onFailed(int errorCode);
    }

    public static void createOrder(String url, String jsonInfo, final OrderCallback callback) {
        if (url == null || jsonInfo == null|| callback==null)
            return;

        List<NameValuePair> nvParams = new ArrayList<NameValuePair>();
        nvParams.add(new BaseNameValuePair("extraInfo", jsonInfo));

        HttpConnection http = HttpConnection.create(url, nvParams, new HttpConnection.CallbackListener(){

            @Override
            public void callBack(int code, String response) {

                if(code == 200)
                {
                    // Starts at -1 so that an unparseable reply still reports failure. For
                    // example, a body of "{}" throws at getInt, and the caller receives
                    // onFailed(-1).
                    int responseCode=-1;
                    String orderId="";
                    String params ="";

                    try {
                        JSONObject obj = new JSONObject(response);
                         responseCode = obj.getInt("responseCode");
                         orderId = obj.getString("orderId");
                        // The "params" field is optional; if it is absent, onSuccess receives "".
                        if(obj.has("params"))
                             params = obj.getString("params");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Any responseCode other than 0 is passed through to onFailed unchanged.
                    if(responseCode!=0)
                        callback.onFailed(responseCode);
                    else
                        callback.onSuccess(orderId, params);
                }
            }});
        http.exec(true);
    }


}
