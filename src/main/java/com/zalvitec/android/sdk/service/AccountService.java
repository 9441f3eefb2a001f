package com.zalvitec.android.sdk.service;

import com.zalvitec.android.sdk.bean.QGUserData;

/**
 * Holds the signed-in user, set when a sign-in succeeds; null before.
 */
public class AccountService {
    private static final AccountService instance = new AccountService();
    private QGUserData userData;

    public static AccountService getInstance() {
        return instance;
    }

    /** The service keeps its users itself. */
    public AccountService getUserManager() {
        return this;
    }

    public QGUserData getUserData() {
        return userData;
    }

    public void setUserData(QGUserData userData) {
        this.userData = userData;
    }
}
