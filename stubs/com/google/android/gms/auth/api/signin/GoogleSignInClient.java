package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;

/** Stand-in for Play services' sign-in client: signing out forgets the signed-in account. */
public class GoogleSignInClient {
    public Task<Void> signOut() {
        GoogleSignIn.last = null;
        return new Task<>(null, null);
    }
}
