package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' sign-in API. Sign-in is Google's service, reached through the
 * Play services app: the sign-in screen signs in the account that a run or test gives
 * GoogleSignIn.chosen, and is cancelled when there is none or no result comes back.
 */
public class Auth {
    public static final Object GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            GoogleSignIn.last = data == null ? null : GoogleSignIn.chosen;
            return new GoogleSignInResult(GoogleSignIn.last);
        }

        public SignOutResult signOut(GoogleApiClient client) {
            GoogleSignIn.last = null;
            return new SignOutResult();
        }
    }

    public static class SignOutResult {
        public void setResultCallback(ResultCallback<Status> callback) {
            callback.onResult(new Status());
        }
    }
}
