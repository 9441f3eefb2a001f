package com.google.firebase;

import android.content.Context;

/** Stand-in for Firebase's app: Firebase's services are not reached from here. */
public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
