package com.zalvitec.android.sdk.config;

/**
 * The SDK's switches, both off: with payEnabled on a checkout would report a
 * purchase paid without payment, so nothing here turns it on.
 */
public class SdkSwitchConfig {
    private final boolean singlePlay = false;
    private final boolean payEnabled = false;

    /** A single-player game verifies its purchases itself. */
    public boolean isSinglePlay() {
        return singlePlay;
    }

    public boolean isPayEnabled() {
        return payEnabled;
    }
}
