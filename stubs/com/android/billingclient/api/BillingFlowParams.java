package com.android.billingclient.api;

/** Stand-in for Play Billing's purchase request. */
public class BillingFlowParams {
    SkuDetails skuDetails;
    String accountId;
    String profileId;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();
        public Builder setSkuDetails(SkuDetails skuDetails) { params.skuDetails = skuDetails; return this; }
        public Builder setObfuscatedAccountId(String id) { params.accountId = id; return this; }
        public Builder setObfuscatedProfileId(String id) { params.profileId = id; return this; }
        /**
         * Returns the one object this builder fills, so setters called after build() still change
         * it, and it does not check that SkuDetails was set, which Play Billing's build() does.
         */
        public BillingFlowParams build() { return params; }
    }
}
