package com.uu100.share.listener;

/** Stand-in for the share SDK's callback, as UUShareSDK answers it. */
public interface SDKShareListener {
    void shareSuccess(String result);
    void shareCancel();
    void shareFail(String result);
}
