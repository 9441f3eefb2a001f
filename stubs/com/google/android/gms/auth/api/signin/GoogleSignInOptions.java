package com.google.android.gms.auth.api.signin;

/** Stand-in for Play services' sign-in options: nothing here reads them. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static class Builder {
        /**
         * The given options and each request below are ignored, and build() returns empty options,
         * unlike Play services.
         */
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() { return this; }
        public Builder requestIdToken(String clientId) { return this; }
        public Builder requestId() { return this; }
        public GoogleSignInOptions build() { return new GoogleSignInOptions(); }
    }
}
