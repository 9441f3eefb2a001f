/*
 * Wraps Google Sign-In for an Android SDK. init builds the sign-in options and an auto-managed
 * GoogleApiClient and keeps them in static fields, so every instance shares the most recent setup.
 * login and loginWithBinding launch the sign-in activity with code 9001, and the host must pass
 * its activity results to handleActivityResult, which decodes them and reports to the
 * LoginCallback. init must run before the login and logout methods, because they read
 * googleApiClient and signInOptions. A failed sign-in triggers logout, which signs out and then
 * calls onLogout.
 */
package com.zalvitec.android.sdk.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.zalvitec.android.sdk.SdkCore;
import com.zalvitec.android.sdk.bean.QGUserData;
import com.zalvitec.android.sdk.service.AccountService;
import com.zalvitec.android.sdk.utils.ResourceUtils;

public class GoogleLoginManager implements GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "GoogleLoginManager";
    /**
     * Request code set on every sign-in launch; handleActivityResult ignores results that carry
     * any other code.
     */
    private static final int RC_SIGN_IN = 9001;
    public LoginCallback loginCallback = null;
    /**
     * Static, so every instance uses the client built by the latest init call.
     */
    public static GoogleApiClient googleApiClient;
    public static GoogleSignInOptions signInOptions;
    public static GoogleSignInClient signInClient;

    /**
     * Account id of the last successful sign-in, empty until then; logout does not reset it.
     */
    public static String userId="";

    /**
     * Used by the anonymous sign-out callbacks to reach the instance's callback; returns whatever
     * is set, including null.
     */
    public static LoginCallback getLoginCallback(GoogleLoginManager google) {
        return google.loginCallback;
    }

    public static String getUserId(){
        return userId;
    }

    public GoogleLoginManager() {

    }

    /**
     * init registers this listener both through enableAutoManage and
     * addOnConnectionFailedListener, and it reports through onInitFailed, so a callback must be
     * set before the client connects.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        //..구글 서비스 연결 끊어짐.
        loginCallback.onInitFailed("google service connection failed");
    }

    /**
     * The activity must be a FragmentActivity because enableAutoManage ties the client's lifecycle
     * to it.
     */
    public void init(FragmentActivity activity, LoginCallback loginCallback) {
        Log.d(TAG, "init");
        this.loginCallback = loginCallback;
        try {
            signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(ResourceUtils.getString(activity, "google-signin-client_id"))
                    .requestId()
                    .build();


            googleApiClient = new GoogleApiClient.Builder(activity)
                    .enableAutoManage(activity , this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                    .addOnConnectionFailedListener(this)
                    .build();
            // Success means only that the builders finished; connection failures arrive afterwards
            // through onConnectionFailed.
            loginCallback.onInitSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            // Static fields may still hold values from an earlier successful init.
            loginCallback.onInitFailed("google service exception error.");
        }
    }

    /**
     * google login
     * @param activity
     *
     * handleActivityResult 핸들러애서 응답처리.
     *
     * @see GoogleLoginManager#handleActivityResult(int, int, Intent)
     */
    public void login(Activity activity) {
        Log.d(TAG, "login");
        try {
            // Any exception while building or launching the intent is reported as onLoginFailed,
            // or dropped when no callback is set.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);
        } catch (Exception e) {
            e.printStackTrace();
            if (loginCallback == null) {
                return;
            }
            loginCallback.onLoginFailed("signIn exception error.");
        }
    }

    /**
     * googel login
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");

        // Results with other request codes pass through untouched, so the host can forward all of
        // its results here.
        if (requestCode == RC_SIGN_IN) {
            // A result that can't be read is reported as a failed sign-in.
            try {
                GoogleSignInResult result =     Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            } catch (Exception e) {
                e.printStackTrace();
                if (loginCallback != null) {
                    loginCallback.onLoginFailed("signIn result error.");
                }
            }
        }
    }

    /**
     * google user callback..
     * @param result
     */
    public final void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:"+result.isSuccess());
        try {
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                // get user info.
                if (loginCallback == null) {
                    // Without a callback the result is dropped, and neither userId nor
                    // AccountService is updated.
                    return;
                }
                userId = acct.getId();
                AccountService.getInstance().setUserData(new QGUserData(acct.getId()));
                // Passes account id, display name, id token, an empty string and the constant "8",
                // in that order.
                loginCallback.onLoginSuccess(acct.getId(), acct.getDisplayName(), acct.getIdToken(), "", "8");
            } else {
                // 로그인 실패 or 센드 백버튼. // handleSignInResult:false
                if (loginCallback == null) {
                    return;
                }
                // Failure, including a cancelled chooser, is reported with an empty message before
                // signing out.
                loginCallback.onLoginFailed("");
                // logout fires onLogout once sign-out completes, so a failed sign-in yields both
                // onLoginFailed and onLogout.
                logout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * google login with bindingAccount
     * 자동로그인 어카운트가 있을경우, 로그아웃 처리후 계자 선택화면으로 이동 후 구글 로그인.
     */
    public void loginWithBinding(Activity activity) {
        Log.d(TAG, "login binding");
        try {
            // Only when an account is cached does the code sign out first, so the account chooser
            // appears instead of reusing the cached account.
            if (GoogleSignIn.getLastSignedInAccount(activity) != null) {
                // Without a connection, sign-out goes through a GoogleSignInClient built from the
                // app context and the stored options; otherwise through the api client. In both
                // branches the sign-in intent is launched only in the completion callback.
                if (googleApiClient != null && !googleApiClient.isConnected()) {
                    // google logout cliant option
                    Log.e(TAG, "is not Connect:");
                    signInClient = GoogleSignIn.getClient(SdkCore.getInstance().getContext(), signInOptions);
                    signInClient.signOut()
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    Log.e(TAG, "oncomplete");
                                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                                    // Launched whatever the outcome of the sign-out task.
                                    activity.startActivityForResult(signInIntent, RC_SIGN_IN);
                                }
                            });
                } else {
                    Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                            new ResultCallback<Status>() {
                                @Override
                                public void onResult(@NonNull Status status) {
                                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                                    activity.startActivityForResult(signInIntent, RC_SIGN_IN);
                                }
                            });
                }
            } else {
                // No cached account, so the chooser is launched directly.
                activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), RC_SIGN_IN);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (loginCallback == null) {
                return;
            }
            loginCallback.onLoginFailed("signIn exception error.");
        }
    }

    /**
     * Replaces the callback used by every later report, including those from pending sign-out
     * callbacks.
     */
    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    /**
     * google logout
     */
    public void logout() {
        try {
            Log.d(TAG, "logout");
            // Same branching as loginWithBinding: client-based sign-out when not connected,
            // api-client sign-out otherwise.
            if (googleApiClient != null && !googleApiClient.isConnected()) {
                // google logout cliant option
                Log.e(TAG, "is not Connect:");
                signInClient = GoogleSignIn.getClient(SdkCore.getInstance().getContext(), signInOptions);
                signInClient.signOut()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                Log.e(TAG, "oncomplete");
                                // Called after sign-out completes, whether or not the task
                                // succeeded.
                                getLoginCallback(GoogleLoginManager.this).onLogout();
                            }
                        });
            } else {
                Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(@NonNull Status status) {
                                getLoginCallback(GoogleLoginManager.this).onLogout();
                            }
                        });
            }
        } catch (Exception e) {
            // An exception here is only printed, so no onLogout is sent.
            e.printStackTrace();
        }
    }
}
