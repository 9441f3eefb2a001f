package com.zalvitec.android.sdk.google;

import com.facebook.CallbackManager;

/**
 * Holds Facebook's callback manager while a Facebook sign-in or share runs; null otherwise.
 */
public class FacebookSdkHelper {
    public static CallbackManager callbackManager;
}
