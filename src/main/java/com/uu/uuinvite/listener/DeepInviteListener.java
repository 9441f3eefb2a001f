package com.uu.uuinvite.listener;

/**
 * deeplink回调接口
 */
public interface DeepInviteListener {
    void onFail(String msg);
    /**
     * Receives the server's answer to the invite code that the deeplink carried.
     */
    void onSuccess(String result);
}
