/*
 * Only the product id and price getters exist here, unlike Play Billing's class, which also reads
 * title, type and description.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for a Play product, read from its JSON (productId, price). */
public class SkuDetails {
    private final String json;
    private final JSONObject object;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        this.object = new JSONObject(json);
    }

    public String getSku() { return object.optString("productId"); }
    public String getPrice() { return object.optString("price"); }

    @Override
    public String toString() { return "SkuDetails: " + json; }
}
