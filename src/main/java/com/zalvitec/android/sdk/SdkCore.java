/*
 * A process-wide singleton that holds what the host gives the SDK: its activity and application
 * context, the pay and subscription callbacks, the game settings and the last saved order. Other
 * SDK code reads these through the getters, so setActivity has to run before anything needs a
 * context or activity. It also forwards purchase events to the analytics reporter and shows the
 * floating icon's menu.
 */
package com.zalvitec.android.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalvitec.android.sdk.analytics.AnalyticsReporter;
import com.zalvitec.android.sdk.bean.QGOrderInfo;
import com.zalvitec.android.sdk.config.GameConfig;
import com.zalvitec.android.sdk.view.floatwindow.FloatWindowManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's core. The host app hands it its activity and its callbacks.
 */
public class SdkCore {
    /** Results of a Google Play checkout. */
    public interface PayCallback {
        void onPaySuccess(String productOrderId, String qkOrderNo, String goodsId, String extrasParams);

        void onPayFailed(String productOrderId, String qkOrderNo, String msg);

        void onPayCancel(String productOrderId, String qkOrderNo, String msg);
    }

    /** A subscription found after sign-in. */
    public interface SubscriptionCallback {
        void onGooglePlaySub(String sku, String orderId, boolean autoRenewing, boolean acknowledged);
    }

    /** False while a checkout runs. */
    public static boolean payFinished = true;

    /**
     * The instance is built eagerly when the class loads, so getInstance never returns null and
     * needs no locking.
     */
    private static final SdkCore instance = new SdkCore();
    private final GameConfig gameConfig = new GameConfig();
    private Context context;
    private Activity activity;
    private PayCallback payCallback;
    private SubscriptionCallback subscriptionCallback;
    private QGOrderInfo lastOrderInfo;

    public static SdkCore getInstance() {
        return instance;
    }

    /** The host's activity; its application is the SDK's context. */
    public void setActivity(Activity activity) {
        this.activity = activity;
        // Keeping the application context rather than the activity gives a context that outlives
        // this activity. Until this runs, getContext and getActivity return null.
        this.context = activity.getApplicationContext();
    }

    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    public void setSubscriptionCallback(SubscriptionCallback subscriptionCallback) {
        this.subscriptionCallback = subscriptionCallback;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }

    public GameConfig getGameConfig() {
        return gameConfig;
    }

    public PayCallback getPayCallback() {
        return payCallback;
    }

    public SubscriptionCallback getSubscriptionCallback() {
        return subscriptionCallback;
    }

    /** Keeps the last paid order. */
    public void saveOrderInfo(QGOrderInfo orderInfo) {
        // This replaces any order saved before; only the latest one is kept.
        lastOrderInfo = orderInfo;
    }

    /** Reports a purchase event with its order, amount, product and currency. */
    public void trackEvent(String eventToken, String orderId, String amount, String productName, String productId, String currency) {
        // All five values go in as given, amount included as a string; the event token is passed
        // separately from them.
        Map<String, Object> values = new HashMap<>();
        values.put("orderId", orderId);
        values.put("amount", amount);
        values.put("productName", productName);
        values.put("productId", productId);
        values.put("currency", currency);
        AnalyticsReporter.getInstance().reportEvent(eventToken, values);
    }

    /** The floating icon's menu. */
    public void showFloatMenu(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{activity.getString(R.string.hw_float_menu_hide)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FloatWindowManager.getInstance().hideViews(activity);
                    }
                })
                .show();
    }
}
