package com.garvetix.util;

import android.os.Handler;
import android.os.Looper;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.List;

/**
 * Posts a form and calls back with the HTTP status and the body; a request that fails before
 * any answer calls back with status 0 and the error.
 */
public class HttpConnection {

    public interface CallbackListener {
        public void callBack(int code, String response);
    }

    private final String url;
    private final List<NameValuePair> params;
    private final CallbackListener listener;

    private HttpConnection(String url, List<NameValuePair> params, CallbackListener listener) {
        this.url = url;
        this.params = params;
        this.listener = listener;
    }

    public static HttpConnection create(String url, List<NameValuePair> params, CallbackListener listener) {
        return new HttpConnection(url, params, listener);
    }

    /**
     * With async the request runs on its own thread and the callback comes on the main thread;
     * otherwise both run on the caller's thread.
     */
    public void exec(boolean async) {
        if (!async) {
            answer(request());
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Object[] result = request();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer(result);
                    }
                });
            }
        }).start();
    }

    private void answer(Object[] result) {
        listener.callBack((Integer) result[0], (String) result[1]);
    }

    /** The status and the body, or 0 and the error. */
    private Object[] request() {
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = client.execute(post);
            return new Object[]{response.getStatusLine().getStatusCode(), EntityUtils.toString(response.getEntity(), "UTF-8")};
        } catch (Exception e) {
            return new Object[]{0, e.toString()};
        }
    }
}
