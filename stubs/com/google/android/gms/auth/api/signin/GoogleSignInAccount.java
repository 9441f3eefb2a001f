package com.google.android.gms.auth.api.signin;

/** Stand-in for a signed-in Google account. */
public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String idToken;

    /**
     * Play services offers no public constructor like this one.
     */
    public GoogleSignInAccount(String id, String displayName, String idToken) {
        this.id = id;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public String getIdToken() { return idToken; }
}
