package com.uu.uuinvite.listener;

/**
 * deeplink回调接口
 */
public interface DeepInviteListener {
    void onFail(String msg);
    /**
     * Receives the invite code when the deeplink lookup succeeds, or a message when it fails.
     */
    void onSuccess(String inviteCode);
}
