package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play Billing, whose service is the Play Store app. Billing is unavailable, so
 * nothing is ever paid, unless a test's own code sets {@link #available} and fills the store:
 * {@link #products} it sells, the unconsumed in-app {@link #purchases} and the
 * {@link #subscriptions} the user owns, and the {@link #purchaseResponse} the purchase screen
 * gives. A purchase that the screen completes is owned until it is consumed.
 */
public class BillingClient {
    public static boolean available = false;
    public static final List<SkuDetails> products = new ArrayList<>();
    public static final List<Purchase> purchases = new ArrayList<>();
    public static final List<Purchase> subscriptions = new ArrayList<>();
    public static int purchaseResponse = BillingResponseCode.OK;
    private static int orders = 0;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /**
     * The context is ignored here, while Play Billing's builder requires one.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;
        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
        /**
         * A no-op here, and build() works without it; Play Billing's build() throws unless pending
         * purchases were enabled.
         */
        public Builder enablePendingPurchases() { return this; }
        public BillingClient build() { return new BillingClient(listener); }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : " response " + code);
    }

    private BillingResult state() {
        return result(available ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = available;
        stateListener.onBillingSetupFinished(state());
    }

    public boolean isReady() {
        return ready;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = SkuType.SUBS.equals(skuType) ? subscriptions : purchases;
        return new Purchase.PurchasesResult(state(), available ? new ArrayList<>(owned) : null);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : products) {
            if (params.skus.contains(details.getSku())) found.add(details);
        }
        responseListener.onSkuDetailsResponse(state(), available ? found : null);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!available || params.skuDetails == null) return result(BillingResponseCode.BILLING_UNAVAILABLE);
        final int code = purchaseResponse;
        final List<Purchase> bought = new ArrayList<>();
        if (code == BillingResponseCode.OK) {
            try {
                orders++;
                Purchase purchase = new Purchase(new JSONObject().put("orderId", "GPA.0000-" + orders)
                        .put("productId", params.skuDetails.getSku()).put("purchaseToken", "token-" + orders)
                        .put("obfuscatedAccountId", params.accountId).put("obfuscatedProfileId", params.profileId)
                        .toString(), "");
                purchases.add(purchase);
                bought.add(purchase);
            } catch (JSONException e) {
                return result(BillingResponseCode.BILLING_UNAVAILABLE);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(result(code), code == BillingResponseCode.OK ? bought : null));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean owned = purchases.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        responseListener.onConsumeResponse(result(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        // Only the subscriptions are searched while any exist, so an in-app token then gets
        // ITEM_NOT_OWNED, whereas Play Billing acknowledges any owned purchase by its token.
        for (Purchase purchase : subscriptions.isEmpty() ? purchases : subscriptions) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                try {
                    purchase.object.put("acknowledged", true);
                } catch (JSONException ignored) {
                }
                responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
                return;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED));
    }
}
