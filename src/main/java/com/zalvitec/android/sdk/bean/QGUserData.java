/*
 * Holds a signed-in user's uid, fixed when the object is built.
 */
package com.zalvitec.android.sdk.bean;

/**
 * The signed-in user.
 */
public class QGUserData {
    private final String uid;

    public QGUserData(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
