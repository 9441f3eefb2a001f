package com.zalvitec.android.sdk.analytics;

import com.android.billingclient.api.Purchase;
import com.zalvitec.android.sdk.utils.log.QGLog;

import java.util.Map;

/**
 * Stand-in for the SDK's analytics service, which is not rebuilt here: each report is logged.
 */
public class AnalyticsReporter {
    private static final String TAG = "Analytics";
    private static final AnalyticsReporter instance = new AnalyticsReporter();

    public static AnalyticsReporter getInstance() {
        return instance;
    }

    public void reportEvent(String event, Map<String, Object> values) {
        QGLog.d(TAG, event + " " + values);
    }

    public void recordPayment(String amount, String productOrderId, String productId, String productName, String currency,
                              String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        QGLog.d(TAG, "payment " + amount + " " + currency + " order " + productOrderId + " product " + productId + " " + productName
                + " role " + roleId + " " + roleName + " " + roleLevel + " server " + serverId + " " + serverName);
    }

    /** The same payment, with the purchase it was made by and the key that signs it. */
    public void recordPayment(String amount, String productOrderId, String productId, String productName, String currency,
                              String roleId, String roleName, String roleLevel, String serverId, String serverName,
                              Purchase purchase, String pubKey) {
        recordPayment(amount, productOrderId, productId, productName, currency, roleId, roleName, roleLevel, serverId, serverName);
        QGLog.d(TAG, "purchase " + purchase);
    }
}
