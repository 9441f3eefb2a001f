/*
 * Sends a prepared OkHttp request asynchronously and hands its result to a DisposeDataListener on
 * the main thread. post enqueues the call on one shared client. OkHttp's callback thread reads the
 * body and separates success from failure. deliver then moves the listener call onto the main
 * looper.
 */
package com.uu.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.uu.okhttp.exception.OkHttpException;
import com.uu.okhttp.listener.DisposeDataHandle;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends requests with OkHttp. The listener gets the body of a successful answer, or an
 * OkHttpException, on the main thread.
 */
public class CommonOkHttpClient {
    /**
     * One client with 30-second connect and read timeouts is shared by every call, so its
     * connection pool is reused.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void post(Request request, final DisposeDataHandle handle) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The status -1 marks a failure where no answer came back, such as a timeout.
                deliver(handle, false, new OkHttpException(-1, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (response.isSuccessful()) {
                    deliver(handle, true, body);
                } else {
                    // A non-2xx answer still counts as a failure and carries its status and body:
                    // a 404 gives an OkHttpException whose message starts with "404 ".
                    deliver(handle, false, new OkHttpException(response.code(), body));
                }
            }
        });
    }

    private static void deliver(final DisposeDataHandle handle, final boolean success, final Object result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    handle.mListener.onSuccess(result);
                } else {
                    handle.mListener.onFailure(result);
                }
            }
        });
    }
}
