/*
 * Callbacks for setup, sign-in and sign-out. A sign-in passes id, name, token, extra and login
 * type.
 */
package com.zalvitec.android.sdk.google;

/**
 * What GoogleLoginManager reports to the host.
 */
public interface LoginCallback {
    void onInitSuccess();

    void onInitFailed(String msg);

    void onLoginSuccess(String id, String name, String token, String extra, String loginType);

    void onLoginFailed(String msg);

    void onLogout();
}
