package com.uu.okhttp.listener;

/**
 * The result of a request: the answer's body, or an OkHttpException.
 */
public interface DisposeDataListener {
    void onSuccess(Object responseObj);

    void onFailure(Object reasonObj);
}
