package com.zalvitec.android.sdk.event;

/**
 * Posted when a pre-registration reward has been consumed.
 */
public class PreRegistrationEvent {
}
