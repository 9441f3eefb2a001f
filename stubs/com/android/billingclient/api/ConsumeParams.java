package com.android.billingclient.api;

/** Stand-in for Play Billing's consume request. */
public class ConsumeParams {
    String purchaseToken;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();
        public Builder setPurchaseToken(String token) { params.purchaseToken = token; return this; }
        /**
         * A token that was never set passes here; Play Billing's build() rejects it.
         */
        public ConsumeParams build() { return params; }
    }
}
