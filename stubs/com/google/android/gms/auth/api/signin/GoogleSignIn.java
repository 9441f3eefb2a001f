package com.google.android.gms.auth.api.signin;

import android.content.Context;

/** Stand-in for Play services' sign-in state: see Auth. */
public class GoogleSignIn {
    /** The account the sign-in screen picks, set by a run or test. */
    public static GoogleSignInAccount chosen;
    public static GoogleSignInAccount last;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return last;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
