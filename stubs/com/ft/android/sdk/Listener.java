package com.ft.android.sdk;

/** Stand-in for the channel SDK's callback interfaces, as SDKExternalInterface answers them. */
public class Listener {
    public interface SDKInitListener {
        void initSuccess(String result);
        void initFail(String result);
    }

    public interface SDKLoginListener {
        void loginSuccess(String result);
        void loginFail(String result);
        void loginCancel();
    }

    public interface SDKLogoutListener {
        void logoutSuccess(String result);
        void logoutFail(String result);
    }

    public interface SDKPayListener {
        void paySuccess(String result);
        void payFail(String result);
        void payCancel();
    }

    public interface SDKExitListener {
        void exitSuccess(String result);
        void exitFail(String result);
    }

    public interface SDKInviteListener {
        void onSuccess(String result);
        void onFail(String result);
    }
}
