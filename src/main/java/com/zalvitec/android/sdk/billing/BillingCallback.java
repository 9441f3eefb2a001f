package com.zalvitec.android.sdk.billing;

import com.android.billingclient.api.Purchase;

/**
 * What GooglePayHelper reports to the checkout.
 */
public interface BillingCallback {
    void onSetupSuccess();

    void onSetupFailed(String msg);

    /** An unconsumed purchase was found before paying. */
    void onQuerySuccess(Purchase purchase);

    /** No unconsumed purchase: the product is ready to buy. */
    void onQueryContinue();

    void onQueryFailed(String msg);

    void onPaySuccess(Purchase purchase, String orderId);

    void onPayFailed(String msg);

    void onCancel();

    void onConsumeCurrentSuccess(Purchase purchase);

    void onConsumeFailed(String msg);

    void onConsumeHistoryFailed(String msg);
}
