package com.android.billingclient.api;

/** Stand-in for Play Billing's acknowledge request. */
public class AcknowledgePurchaseParams {
    String purchaseToken;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();
        public Builder setPurchaseToken(String token) { params.purchaseToken = token; return this; }
        /**
         * Accepts an unset token; Play Billing's build() throws on that.
         */
        public AcknowledgePurchaseParams build() { return params; }
    }
}
