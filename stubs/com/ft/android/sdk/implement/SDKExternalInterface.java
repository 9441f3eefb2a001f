package com.ft.android.sdk.implement;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ft.android.sdk.Listener.SDKExitListener;
import com.ft.android.sdk.Listener.SDKInitListener;
import com.ft.android.sdk.Listener.SDKInviteListener;
import com.ft.android.sdk.Listener.SDKLoginListener;
import com.ft.android.sdk.Listener.SDKLogoutListener;
import com.ft.android.sdk.Listener.SDKPayListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the channel SDK, which fronts sign-in, billing and the publisher's servers. Init
 * succeeds unless a test sets {@link #initError}; the IP lookup answers {@link #area}; login
 * answers for the account that a run or test sets with setAccount (none set: loginFail); pay
 * always answers unpaid unless a test sets {@link #paid}; logout and exit succeed. Invite codes
 * are issued for the signed-in user and only issued codes are accepted. Every other call is
 * recorded in {@link #calls} and printed, so that a run can see it arrive.
 */
public class SDKExternalInterface {
    private static final SDKExternalInterface instance = new SDKExternalInterface();
    private static String account;
    /** Set by a test alone: whether the billing behind pay answers paid. */
    public static boolean paid = false;
    public static final List<String> calls = new ArrayList<>();
    /** Set by a test alone: the reason init fails with, or null. */
    public static String initError = null;
    /** The area number that the IP lookup answers, as the game parses it; a test may set another. */
    public static String area = "1";

    private final Map<String, String> issuedCodes = new HashMap<>();
    private SDKLogoutListener logoutListener;
    private String userId;

    public static SDKExternalInterface getInstance() {
        return instance;
    }

    /** The account that the sign-in screen would sign in; null signs in nobody. */
    public static void setAccount(String uid) {
        account = uid;
    }

    private void record(String call, Object... args) {
        String line = call + Arrays.toString(args);
        calls.add(line);
        System.out.println("SDK " + line);
    }

    private static String meta(Context context, String key) throws PackageManager.NameNotFoundException {
        Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        return String.valueOf(data.get(key));
    }

    public void SDKApplicationInit(Application application) { record("SDKApplicationInit"); }

    public void SDKInit(SDKInitListener listener, Activity activity, String extra) {
        record("SDKInit");
        if (initError != null) {
            listener.initFail(initError);
            return;
        }
        listener.initSuccess("");
    }

    public void SetSDKLogoutListener(SDKLogoutListener listener) {
        logoutListener = listener;
    }

    public String UUSDKGetIPInfo(Activity activity) {
        return "{\"result\":\"1\",\"area\":\"" + area + "\"}";
    }

    public void SDKLogin(SDKLoginListener listener, Activity activity, String extra) {
        record("SDKLogin", account);
        if (account == null) {
            listener.loginFail("no account");
            return;
        }
        try {
            JSONObject user = new JSONObject();
            user.put("uid", account);
            user.put("uugameId", meta(activity, "UUGameId"));
            user.put("channelId", meta(activity, "UUChannelId"));
            user.put("token", UUID.randomUUID().toString());
            userId = account;
            listener.loginSuccess(user.toString());
        } catch (Exception e) {
            listener.loginFail(e.toString());
        }
    }

    public void SDKLogout(SDKLogoutListener listener, Activity activity, String extra) {
        record("SDKLogout");
        userId = null;
        SDKLogoutListener target = listener != null ? listener : logoutListener;
        if (target != null) target.logoutSuccess("");
    }

    public void SDKPay(SDKPayListener listener, Activity activity, String serverId, String gameId, String userId,
                       String goodsId, String extendInfo, String amount, String count, String goodsName,
                       String productName, String extra) {
        record("SDKPay", serverId, gameId, userId, goodsId, extendInfo, amount, count, goodsName);
        if (paid) listener.paySuccess(extendInfo);
        else listener.payFail("unpaid");
    }

    /** Answers after the call returns, as the SDK's own exit does. */
    public void SDKExit(final SDKExitListener listener, Activity activity, String extra) {
        record("SDKExit");
        new Handler(Looper.getMainLooper()).post(() -> listener.exitSuccess(""));
    }

    public void UUSDKInvite(Activity activity, SDKInviteListener listener) {
        record("UUSDKInvite", userId);
        if (userId == null) {
            listener.onFail("not signed in");
            return;
        }
        String code = Integer.toHexString(userId.hashCode()).toUpperCase(Locale.ENGLISH);
        issuedCodes.put(code, userId);
        listener.onSuccess("{\"returnCode\":\"000\",\"message\":\"" + code + "\"}");
    }

    public void UUSDKSubmitInviteCode(Activity activity, String code, SDKInviteListener listener) {
        record("UUSDKSubmitInviteCode", code);
        String inviter = issuedCodes.get(code);
        if (inviter == null) {
            listener.onFail("{\"returnCode\":\"001\",\"message\":\"unknown invite code\"}");
            return;
        }
        try {
            JSONObject data = new JSONObject().put("gameId", meta(activity, "UUGameId")).put("userId", inviter).put("maxInviteCount", 10);
            listener.onSuccess(new JSONObject().put("returnCode", "000").put("data", data).toString());
        } catch (Exception e) {
            listener.onFail(e.toString());
        }
    }

    public void SDKEnterGame(Activity activity, String roleInfo) { record("SDKEnterGame", roleInfo); }
    public void SDKCreateRole(Activity activity, String roleInfo) { record("SDKCreateRole", roleInfo); }
    public void SDKRoleInfoUpdate(Activity activity, String roleInfo) { record("SDKRoleInfoUpdate", roleInfo); }
    public void SDKCustomEvent(Activity activity, String event, String value) { record("SDKCustomEvent", event, value); }
    public void SDKService(Activity activity) { record("SDKService"); }
    public void FacebookFanPage(Activity activity) { record("FacebookFanPage"); }
    public void onCreate(Activity activity) { record("onCreate"); }
    public void onStart(Activity activity) { record("onStart"); }
    public void onRestart(Activity activity) { record("onRestart"); }
    public void onResume(Activity activity) { record("onResume"); }
    public void onPause(Activity activity) { record("onPause"); }
    public void onStop(Activity activity) { record("onStop"); }
    public void onDestroy(Activity activity) { record("onDestroy"); }
    public void onNewIntent(Intent intent) { record("onNewIntent", intent); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { record("onActivityResult", requestCode, resultCode); }
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        record("onRequestPermissionsResult", requestCode, Arrays.toString(permissions));
    }
}
