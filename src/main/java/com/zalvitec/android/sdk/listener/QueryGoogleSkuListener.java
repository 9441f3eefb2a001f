package com.zalvitec.android.sdk.listener;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * The products GooglePayHelper.querySkuDetails found; empty on any failure.
 */
public interface QueryGoogleSkuListener {
    void onResult(List<SkuDetails> skuDetails);
}
