package com.zalvitec.android.sdk.config;

/**
 * The SDK's switches. Both are off unless set: with payEnabled on a checkout would report a
 * purchase paid without payment, so nothing here turns it on.
 */
public class SdkSwitchConfig {
    private boolean singlePlay = false;
    private boolean payEnabled = false;

    /** A single-player game verifies its purchases itself. */
    public boolean isSinglePlay() {
        return singlePlay;
    }

    public void setSinglePlay(boolean singlePlay) {
        this.singlePlay = singlePlay;
    }

    public boolean isPayEnabled() {
        return payEnabled;
    }
}
