package com.zalvitec.android.sdk.config;

/**
 * The game's settings for the SDK.
 */
public class GameConfig {
    private final SdkSwitchConfig settings = new SdkSwitchConfig();

    public SdkSwitchConfig getSettings() {
        return settings;
    }
}
