package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a Play purchase, read from its JSON (orderId, productId, purchaseToken,
 * obfuscatedProfileId, autoRenewing, acknowledged).
 */
public class Purchase {
    private final String json;
    final JSONObject object;

    /**
     * The signature is dropped here; Play Billing's Purchase keeps it and returns it from
     * getSignature().
     */
    public Purchase(String json, String signature) throws JSONException {
        this.json = json;
        this.object = new JSONObject(json);
    }

    public String getOrderId() { return object.optString("orderId"); }
    public String getSku() { return object.optString("productId"); }
    public String getPurchaseToken() { return object.optString("purchaseToken"); }
    public String getOriginalJson() { return json; }
    public boolean isAutoRenewing() { return object.optBoolean("autoRenewing"); }
    public boolean isAcknowledged() { return object.optBoolean("acknowledged"); }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers();
    }

    @Override
    public String toString() { return "Purchase. Json: " + json; }

    public class AccountIdentifiers {
        public String getObfuscatedProfileId() { return object.optString("obfuscatedProfileId"); }
    }

    public static class PurchasesResult {
        private final BillingResult result;
        private final List<Purchase> purchases;

        public PurchasesResult(BillingResult result, List<Purchase> purchases) {
            this.result = result;
            this.purchases = purchases;
        }

        public int getResponseCode() { return result.getResponseCode(); }
        public List<Purchase> getPurchasesList() { return purchases; }
    }
}
