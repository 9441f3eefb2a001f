package com.facebook;

import android.content.Intent;

/** Stand-in for Facebook's callback manager: Facebook's SDK is a sign-in service not rebuilt here. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
