/*
 * Each public method builds a parameter map. call then signs it, posts it to a server route on a
 * new thread and broadcasts the parsed reply under the action that method chose. Results reach
 * callers only through LocalBroadcastManager, so a receiver for the action must be registered
 * before the reply arrives. Each call sends one broadcast, whether the server accepts, refuses or
 * the request throws.
 */
package com.zalvitec.android.sdk.service.binder;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalvitec.android.sdk.bean.QGOrderInfo;
import com.zalvitec.android.sdk.bean.QGRoleInfo;
import com.zalvitec.android.sdk.billing.GooglePayHelper;
import com.zalvitec.android.sdk.network.RequestSigner;
import com.zalvitec.android.sdk.network.ResponseParser;
import com.zalvitec.android.sdk.service.AccountService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Calls the SDK's server off the main thread and broadcasts its reply locally: the extra "data"
 * holds the server's JSON when its result is true, "error_data" the reply or the error otherwise.
 */
public class PaymentServiceBinder extends Binder {
    private final Context context;

    public PaymentServiceBinder(Context context) {
        this.context = context;
    }

    /** Creates the SDK's order for the game's order; answers PAY_ORDER. */
    public void requestOrder(QGOrderInfo order, QGRoleInfo role) {
        Map<String, Object> params = new HashMap<>();
        // This runs on the caller's thread before any request is made. With no signed-in user,
        // getUserData is null, this line throws and no broadcast is sent.
        params.put("uid", AccountService.getInstance().getUserManager().getUserData().getUid());
        params.put("productOrderId", order.getProductOrderId());
        params.put("goodsId", order.getGoodsId());
        // amount is a double, so it is sent as Java prints it: 5 becomes "5.0".
        params.put("amount", order.getAmount());
        params.put("currency", order.getSuggestCurrency());
        params.put("roleId", role.getRoleId());
        params.put("serverId", role.getServerId());
        call("com.quickgame.android.sdk.PAY_ORDER", "order", params);
    }

    /** Verifies the purchase just made; answers VERIFY_GOOGLE_PLAY. */
    public void verifyPurchase(String purchaseJson, String signatureType, String orderId) {
        call("com.quickgame.android.sdk.VERIFY_GOOGLE_PLAY", "verify", verifyParams(purchaseJson, signatureType, orderId));
    }

    /** Verifies a purchase left unconsumed; answers VERIFY_GOOGLE_PLAY_ON_START. */
    public void verifyHistoryPurchase(String purchaseJson, String signatureType, String orderId) {
        // Uses the same route and parameters as verifyPurchase; only the action differs, which
        // lets receivers tell the two replies apart.
        call("com.quickgame.android.sdk.VERIFY_GOOGLE_PLAY_ON_START", "verify", verifyParams(purchaseJson, signatureType, orderId));
    }

    private static Map<String, Object> verifyParams(String purchaseJson, String signatureType, String orderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("signature", signatureType);
        // The purchase JSON goes through GooglePayHelper.addDeveloperPayload before it is sent.
        params.put("purchaseData", GooglePayHelper.addDeveloperPayload(purchaseJson));
        params.put("orderNum", orderId);
        return params;
    }

    private void call(final String action, final String route, final Map<String, Object> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent reply = new Intent(action);
                try {
                    JSONObject answer = ResponseParser.post(route, RequestSigner.sign(context, params));
                    // optBoolean counts a missing result as false, so such replies land in
                    // error_data. The whole JSON is sent in either case.
                    reply.putExtra(answer.optBoolean("result") ? "data" : "error_data", answer.toString());
                } catch (Exception e) {
                    // Network, signing and parse errors all end here, so receivers get the
                    // exception text in error_data.
                    reply.putExtra("error_data", e.toString());
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(reply);
            }
        }).start();
    }
}
