/*
 * Wraps the Google Play Billing client in a process-wide singleton and routes its outcomes to one
 * BillingCallback. A live purchase runs through startSetup, then querySku, then
 * launchPurchaseFlow; onPurchasesUpdated hands the result back, and consumeCurrent finishes it.
 * The recovery path runs through checkPendingPurchases or checkPreRegPurchases into
 * queryPendingPurchase. There, pre-registration rewards are consumed directly, and other owned
 * purchases go to server verification on a background thread. Verified purchases are then consumed
 * (in-app) or acknowledged (subscriptions). The lazily built billingClient, the skuDetailsMap
 * cache and the "quickOrder" preferences are shared by all entry points.
 */
package com.zalvitec.android.sdk.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zalvitec.android.sdk.SdkCore;
import com.zalvitec.android.sdk.analytics.AnalyticsReporter;
import com.zalvitec.android.sdk.bean.QGUserData;
import com.zalvitec.android.sdk.config.GameConfig;
import com.zalvitec.android.sdk.event.PreRegistrationEvent;
import com.zalvitec.android.sdk.listener.QueryGoogleSkuListener;
import com.zalvitec.android.sdk.network.RequestSigner;
import com.zalvitec.android.sdk.network.ResponseParser;
import com.zalvitec.android.sdk.service.AccountService;
import com.zalvitec.android.sdk.utils.log.QGLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * GP 收银台
 */
public class GooglePayHelper implements PurchasesUpdatedListener {
    private static final String TAG = "GPHelper";

    /**
     * Receives setup, query, purchase and consume outcomes; only one listener is held at a time,
     * and while it is null those outcomes are dropped.
     */
    public BillingCallback purchaseCallback = null;
    /**
     * Built lazily by whichever connecting method (startSetup, checkPendingPurchases,
     * checkPreRegPurchases, querySkuDetails) runs first, then reused by all of them. querySku,
     * launchPurchaseFlow, consumeHistory, consumePurchase and acknowledgePurchase dereference it
     * directly, so one of those must have run first.
     */
    public BillingClient billingClient = null;
    /**
     * Keyed by SKU string and filled only by querySku's async listener. launchPurchaseFlow reads
     * it; querySkuDetails never writes to it.
     */
    public Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Refreshed from the game config on each connect and kept at its previous value (initially
     * false) when no config exists. It picks the verification type used for in-app history orders.
     */
    public boolean singlePlayer;
    /**
     * Reassigned by several methods to either the "preRegistration" or the "quickOrder" file, so
     * it only refers to whichever file was opened last and carries no meaning between calls.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * 单例
     * @return singleton
     */
    public static GooglePayHelper getInstance() {
        // Holder idiom: the JVM creates the instance when InstanceHolder is first initialized, and
        // class initialization makes that creation happen once even across threads.
        return InstanceHolder.get();
    }

    public static class InstanceHolder {
        public static final GooglePayHelper instance = new GooglePayHelper();

        public static GooglePayHelper get() {
            return instance;
        }
    }

    /**
     * Replaces any earlier callback instead of adding to it.
     */
    public void setPurchaseCallback(BillingCallback callback) {
        this.purchaseCallback = callback;
    }

    /**
     *  查询历史订单
     */
    public void checkPendingPurchases(Activity activity) {
        // Connects the billing client and, once setup reports OK, scans owned purchases on the
        // normal (non pre-registration) path. The result arrives asynchronously through the
        // listener below.
        Log.i(TAG, "checkPendingPurchases");
        GameConfig adpConfig = SdkCore.getInstance().getGameConfig();
        if (adpConfig != null) {
            singlePlayer = adpConfig.getSettings().isSinglePlay();
        }
        if (billingClient == null) {
            // The application context keeps the client from holding on to the activity that
            // triggered the check.
            billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        // startConnection is called on every call, even when the client already existed, and the
        // listener below fires for this call.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    QGLog.d(TAG, "The BillingClient is ready");
                    queryPendingPurchase(false);
                } else {
                    // A setup failure here is only logged; no callback is told.
                    QGLog.e(TAG, "The BillingClient setup failed" + billingResult.getResponseCode() + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged, and no reconnect is attempted.
                QGLog.e(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     *  查询预注册历史订单
     */
    public void checkPreRegPurchases(Activity activity) {
        // Same connect sequence as checkPendingPurchases, except the OK branch scans with isPreReg
        // set to true, so only pre-registration rewards are handled.
        Log.i(TAG, "checkPreRegPurchases");
        GameConfig adpConfig = SdkCore.getInstance().getGameConfig();
        if (adpConfig != null) {
            singlePlayer = adpConfig.getSettings().isSinglePlay();
        }
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    QGLog.d(TAG, "The BillingClient is ready");
                    queryPendingPurchase(true);
                } else {
                    QGLog.e(TAG, "The BillingClient setup failed" + billingResult.getResponseCode() + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                QGLog.e(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     *  查询GP历史订单
     * @param isPreReg 是否从预注册过来的
     */
    public final void queryPendingPurchase(boolean isPreReg) {
        Log.d(TAG,"queryPendingPurchase");
        // Returns silently when no connection is ready, so a caller must wait for an OK setup
        // first.
        if (billingClient == null || !billingClient.isReady()) {
            return;
        }
        Log.d(TAG,"The BillingClient is ready");
        // Synchronous read of the in-app purchases the client already knows the user owns.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> list = purchasesResult.getPurchasesList();
        if (list != null ) {
            for (Purchase purchase : list) {
                String sdkOrderId;
                // The profile id carries the SDK order number that launchPurchaseFlow attached as
                // orderNo; it is used as the order key in logs, analytics and verification.
                sdkOrderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                String sku = purchase.getSku();
                QGLog.d(TAG, "history sdkOrderId: "+ sdkOrderId + " & goods id: " + sku);
                // 预注册逻辑
                if (isPreReg && TextUtils.isEmpty(purchase.getOrderId()) && TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
                    // 预注册订单
                    Log.d(TAG, "is preReg order " + purchase + " && sku: " + sku);
                    // A purchase with neither a Google order id nor a profile id is treated as a
                    // pre-registration reward. It is consumed without server verification, a flag
                    // is stored and an event is posted, then the loop moves on.
                    consumePurchase(purchase);
                    prefs = SdkCore.getInstance().getContext().getSharedPreferences("preRegistration", Context.MODE_PRIVATE);
                    prefsEditor = prefs.edit();
                    // Persists the "preRegistration" flag as true; apply writes asynchronously, so
                    // the value is visible in memory at once but on disk later.
                    prefsEditor.putBoolean("preRegistration", true);
                    prefsEditor.apply();
                    // 发送预注册通知
                    a.a.a.c.d().a(new PreRegistrationEvent());
                    continue;
                }
                // 如果是预注册后面的逻辑跳过
                if (isPreReg) continue;
                // Verification type sent to the server as "signature": for example, singlePlayer
                // true gives "SINGLEPLAYERGAME-V3", otherwise "SIGNATURE-V3".
                String type = "SIGNATURE-V3";
                if (singlePlayer) {
                    type = "SINGLEPLAYERGAME-V3";
                }
                // Reports each found history order before verification, keyed by the current uid,
                // the Google order id and the SDK order number.
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("uid", AccountService.getInstance().getUserManager().getUserData().getUid());
                eventMap.put("googleOrderId", purchase.getOrderId());
                eventMap.put("sdkOrderId", purchase.getAccountIdentifiers().getObfuscatedProfileId());
                eventMap.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                AnalyticsReporter.getInstance().reportEvent("FindHistoryOrderAfterLogin", eventMap);
                verifyGooglePlay(purchase, type);
            }
        }

        // 如果是预注册，不处理该流程
        if (isPreReg) return;
        // Subscriptions are scanned only on the normal path, and unlike the in-app list this
        // result's response code is checked before use.
        Purchase.PurchasesResult purchaseHistoryResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (purchaseHistoryResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchaseHistoryResult.getPurchasesList() != null) {
                for (Purchase purchase : purchaseHistoryResult.getPurchasesList()) {
                    QGLog.d(TAG,"history subs purchase: " + purchase.toString());
                    // The subscription callback learns each owned subscription's SKU, order
                    // number, auto-renew flag and acknowledged flag before verification starts.
                    if (SdkCore.getInstance().getSubscriptionCallback() != null) {
                        SdkCore.getInstance().getSubscriptionCallback().onGooglePlaySub(purchase.getSku(), purchase.getAccountIdentifiers().getObfuscatedProfileId(), purchase.isAutoRenewing(), purchase.isAcknowledged());
                    }
                    // The "SUBSCRIPTIONS-V3" type is what makes verifyGooglePlay acknowledge
                    // instead of consume.
                    verifyGooglePlay(purchase, "SUBSCRIPTIONS-V3");
                }
            }
        }
    }

    /**
     *  异步线程执行 verifyGooglePlay
     */
    public final void verifyGooglePlay(Purchase purchase, String signature) {
        Log.d(TAG,"resumeQuery verifyGooglePlay");
        // Without a logged-in user nothing is sent, and the purchase stays owned, so a later scan
        // can pick it up again.
        if (AccountService.getInstance().getUserManager() == null || AccountService.getInstance().getUserManager().getUserData() == null) {
            Log.d(TAG,"resumeQuery verifyGooglePlay user no login");
            return;
        }
        // Signing and verification run off the caller's thread; a new Thread is started for each
        // purchase passed in.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> payParams = new HashMap<>();
                    payParams.put("signature", signature);
                    // Sends the store's original purchase JSON with a developerPayload field
                    // added, or the unchanged JSON if that step fails.
                    payParams.put("purchaseData", addDeveloperPayload(purchase.getOriginalJson()));
                    payParams.put("orderNum", purchase.getAccountIdentifiers().getObfuscatedProfileId());
                    // RequestSigner adds the signing fields to payParams and returns the map that
                    // is posted for verification.
                    Map<String, Object> params = RequestSigner.sign(SdkCore.getInstance().getContext().getApplicationContext(),payParams);
                    JSONObject object = ResponseParser.verifyGooglePlayOrder(params);
                    // 核实成功
                    if (object.has("result") && object.getBoolean("result")) {
                        try {
                            // Success needs both result true and a data.message containing
                            // "AsyRequestSuccess"; anything else is only logged, and the purchase
                            // is left unconsumed.
                            if (object.getJSONObject("data").getString("message").contains("AsyRequestSuccess")) {
                                // 订阅订单只做确认，不消耗
                                if ("SUBSCRIPTIONS-V3".equals(signature)) {
                                    QGLog.d(TAG,"verify history subs");
                                    // Subscriptions are acknowledged, not consumed, so they remain
                                    // owned.
                                    acknowledgePurchase(purchase);
                                } else {
                                    // In-app history orders are consumed, which also reports the
                                    // payment and clears the cached order.
                                    consumeHistory(purchase);
                                }
                            } else {
                                QGLog.e(TAG, "verify history order fail, msg:" + object.toString());
                            }
                        } catch (Exception e) {
                            // A missing data object or message lands here and is only logged, with
                            // no analytics event.
                            QGLog.e(TAG, "verify history google play order Exception." + e.getMessage());
                        }
                    } else {
                        // A false or absent result is reported as
                        // "VerifyHistoryOrderFailAfterLogin" along with the raw server response.
                        QGLog.e(TAG, "verify history google play order Exception." + object.toString());
                        Map<String, Object> eventMap = new HashMap<>();
                        eventMap.put("uid", AccountService.getInstance().getUserManager().getUserData().getUid());
                        eventMap.put("googleOrderId", purchase.getOrderId());
                        eventMap.put("sdkOrderId", purchase.getAccountIdentifiers().getObfuscatedProfileId());
                        eventMap.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                        eventMap.put("result", object.toString());
                        AnalyticsReporter.getInstance().reportEvent("VerifyHistoryOrderFailAfterLogin", eventMap);
                    }
                } catch (Exception e) {
                    // Failures in signing, the request or parsing are reported under the same
                    // event name, with the message prefixed by "Exception ".
                    e.printStackTrace();
                    Map<String, Object> eventMap = new HashMap<>();
                    eventMap.put("uid", AccountService.getInstance().getUserManager().getUserData().getUid());
                    eventMap.put("googleOrderId", purchase.getOrderId());
                    eventMap.put("sdkOrderId", purchase.getAccountIdentifiers().getObfuscatedProfileId());
                    eventMap.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                    eventMap.put("result", "Exception " + e.getMessage());
                    AnalyticsReporter.getInstance().reportEvent("VerifyHistoryOrderFailAfterLogin", eventMap);
                }
            }
        };
        Thread thread = new Thread(run);
        thread.start();
    }

    /**
     * 消耗订单、历史订单
     * @param purchase 订单
     */
    public void consumeHistory(Purchase purchase) {
        // Consumes a verified history order by its purchase token. The result arrives
        // asynchronously, so its success work runs later on the client's callback.
        QGLog.d(TAG, "consumeHistoryAsync");
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.consumeAsync(consumeParams,(result, outToken) ->{
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                QGLog.d(TAG, "consume history success");
                // uploadPayInfo reads the order details cached in "quickOrder", so it must run
                // before the clear below empties that file.
                uploadPayInfo();
                // 消耗成功后清除缓存的订单信息
                prefs = SdkCore.getInstance().getContext().getSharedPreferences("quickOrder", Context.MODE_PRIVATE);
                prefsEditor = prefs.edit();
                prefsEditor.clear();
                // commit writes synchronously, so the cleared order is on disk before the listener
                // returns.
                prefsEditor.commit();
            } else {
                QGLog.e(TAG, "consume history fail && msg: " + result.getResponseCode() + result.getDebugMessage());
                if (purchaseCallback != null) {
                    // Code and debug message are joined with no separator: code 5 with message
                    // "bad" gives "5bad".
                    purchaseCallback.onConsumeHistoryFailed(result.getResponseCode()+""+result.getDebugMessage());
                }
            }
        });
    }

    /**
     * 消耗订单
     * @param purchase 订单
     */
    public final void consumePurchase(Purchase purchase) {
        // Consumes a purchase for the live flow and for pre-registration rewards. Unlike
        // consumeHistory, it does not report pay info. On success it clears "quickOrder" and
        // passes the purchase to onConsumeCurrentSuccess.
        Log.d(TAG,"handlePurchase");
        // Purchase retrieved from BillingClient#queryPurchases or your PurchasesUpdatedListener.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = (result, outToken) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                QGLog.d(TAG, "consume success");
                // 消耗成功后清除缓存的订单信息
                prefs = SdkCore.getInstance().getContext().getSharedPreferences("quickOrder", Context.MODE_PRIVATE);
                prefsEditor = prefs.edit();
                prefsEditor.clear();
                prefsEditor.commit();
                if (purchaseCallback != null) {
                    purchaseCallback.onConsumeCurrentSuccess(purchase);
                }
            } else {
                QGLog.e(TAG, "consume fail && msg: " +result.getResponseCode()+ result.getDebugMessage());
                if (purchaseCallback != null) {
                    // Only the debug message is passed on, without the response code.
                    purchaseCallback.onConsumeFailed(result.getDebugMessage());
                }
            }
        };
        // 异步调用该方法
        billingClient.consumeAsync(consumeParams, listener);
    }

    public void consumeCurrent(Purchase purchase) {
        QGLog.d(TAG, "consumeCurrentAsync");
        // Delegates entirely, so live purchases get consumePurchase's callbacks and clearing
        // behaviour.
        consumePurchase(purchase);
    }

    /**
     * In order to make async calls to BillingClient you need a BillingClient reference.
     * To create an instance of BillingClient a new builder method is provided to allow you to
     * create a PurchasesUpdatedListener.
     * With this new change, all purchases made through the app will trigger the
     * PurchasesUpdatedListener and you will no longer need to
     * pass a listener to as part of launchBillingFlow.
     * @param billingResult 回调结果
     * @param purchases 支付结果
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        QGLog.d(TAG,"onPurchasesUpdated && responseCode:"+billingResult.getResponseCode()+ "&&purchase:"+ purchases);
        // Without a callback, the result is dropped before any branch runs; the purchase stays
        // unconsumed until a later history scan.
        if (purchaseCallback == null) {
            return;
        }
        // An OK code with a null list is not treated as success and falls through to the failure
        // branch.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            QGLog.d(TAG,"purchases success");
            for (Purchase purchase : purchases) {
                QGLog.d(TAG, "purchase: "+ purchase.toString() + "&& sku:"+purchase.getSku());
                QGLog.d(TAG, "orderNum: "+ purchase.getAccountIdentifiers().getObfuscatedProfileId());
                if (purchaseCallback != null) {
                    // Each purchase is reported on its own, paired with its SDK order number from
                    // the profile id.
                    purchaseCallback.onPaySuccess(purchase, purchase.getAccountIdentifiers().getObfuscatedProfileId());
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            QGLog.d(TAG,"user pay cancel");
            if (purchaseCallback != null) {
                purchaseCallback.onCancel();
            }
        } else {
            // The failure text is the code alone: response code 6, for example, gives "code:6".
            String failMsg = "code:"+billingResult.getResponseCode();
            QGLog.d(TAG,"user pay failed:"+failMsg);
            if (purchaseCallback != null) {
                purchaseCallback.onPayFailed(failMsg);
            }
        }
    }

    /**
     * 初始化 GP BillingClient
     */
    public void startSetup(Activity activity) {
        // Connects the billing client for the live purchase flow and reports readiness through
        // onSetupSuccess or onSetupFailed.
        QGLog.i(TAG, "startSetup");
        GameConfig adpConfig = SdkCore.getInstance().getGameConfig();
        if (adpConfig != null) {
            singlePlayer = adpConfig.getSettings().isSinglePlay();
        }
        if (billingClient == null)
        {
            // Unlike the check methods, this builds the client from the activity itself rather
            // than its application context.
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    QGLog.d(TAG, "SetupFinished The BillingClient is ready");
                    if (purchaseCallback != null) {
                        purchaseCallback.onSetupSuccess();
                    }

                } else {
                    QGLog.e(TAG, "SetupFinished The BillingClient failed"+billingResult.getDebugMessage());
                    if (purchaseCallback != null) {
                        purchaseCallback.onSetupFailed("code"+billingResult.getResponseCode()+billingResult.getDebugMessage());
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (purchaseCallback != null) {
                    // A disconnect is reported as a setup failure with an empty message, even
                    // after an earlier onSetupSuccess.
                    purchaseCallback.onSetupFailed("");
                }
            }
        });
    }

    /**
     * 支付
     */
    public void launchPurchaseFlow(Activity activity, String skuId, String orderNo) {
        // Requires a logged-in user and SkuDetails already cached for skuId by querySku. The uid
        // becomes the account id and orderNo the profile id, which later identifies this order
        // everywhere.
        QGUserData userData = AccountService.getInstance().getUserManager().getUserData();
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetailsMap.get(skuId))
                .setObfuscatedAccountId(userData.getUid())
                .setObfuscatedProfileId(orderNo)
                .build();
        // This result only says whether the purchase screen opened; the purchase outcome arrives
        // later in onPurchasesUpdated.
        BillingResult responseCode = billingClient.launchBillingFlow(activity, billingFlowParams);
        if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // A launch failure shows a short toast and goes to no callback.
            Toast.makeText(activity, "Payment failed:" + responseCode.getResponseCode() + " messge:" + responseCode.getDebugMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acknowledge 订单
     * @param purchase 订单信息
     */
    public void acknowledgePurchase(Purchase purchase) {
        // Called for verified subscriptions; acknowledging keeps the item owned, whereas consuming
        // would release it.
        QGLog.d(TAG, "handlePurchase&&DeveloperPayload=" + purchase.getAccountIdentifiers().getObfuscatedProfileId());
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // user has got the product
                    QGLog.d(TAG, "ackPurchase success");
                    if (purchaseCallback != null) {
                        // Acknowledged subscriptions report through onConsumeCurrentSuccess and
                        // onConsumeFailed, the same callbacks used for consumed items.
                        purchaseCallback.onConsumeCurrentSuccess(purchase);
                    }
                } else {
                    QGLog.d(TAG, "ackPurchase failed");
                    if (purchaseCallback != null) {
                        // Code and debug message are concatenated with no separator, as in
                        // consumeHistory.
                        purchaseCallback.onConsumeFailed(billingResult.getResponseCode()+billingResult.getDebugMessage());
                    }
                }
            }
        };
        // 异步调用此方法
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }


    /**
     *  请求google商品信息
     * @param skuId google 商品 id
     * @param type 商品类型
     */
    public void querySku(String skuId, String type) {
        // Any type other than SUBS, including an unknown string, is handled as an in-app item.
        boolean isInApp = !type.equals(BillingClient.SkuType.SUBS);
        Log.d(TAG, "queryPurchases && productId:"+skuId+"&inApp:"+isInApp);

        // Synchronous read from the client, so the client must already be connected.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(isInApp ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS);

        // For in-app items an existing unconsumed purchase takes priority. Only the first non-null
        // one is reported through onQuerySuccess, and the SKU lookup is skipped entirely.
        if (isInApp && purchasesResult.getPurchasesList() != null && !purchasesResult.getPurchasesList().isEmpty()) {
            Log.d(TAG, "PurchasesList is not null");
            // 回调第一笔未消耗的订单
            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                if (purchase != null) {
                    if (purchaseCallback != null) {
                        purchaseCallback.onQuerySuccess(purchase);
                    }
                    QGLog.d(TAG,"history purchase originalJson: " + purchase.getOriginalJson() +
                            "&&sku:"+purchase.getSku());
                    return;
                }
            }
        }

        // 已查询过的商品直接回调
        if (skuDetailsMap.get(skuId) != null && skuId.equals(skuDetailsMap.get(skuId).getSku())) {
            // A SKU cached by an earlier query returns at once through onQueryContinue, without a
            // store request.
            QGLog.d(TAG, "querySku already exist");
            if (purchaseCallback != null) {
                purchaseCallback.onQueryContinue();
            }
            return;
        }

        // Requests details for this one SKU only, of the type chosen above.
        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList).setType(isInApp ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS);
        SkuDetailsParams params = builder.build();
        SkuDetailsResponseListener listener = (billingResult, list) -> {
            QGLog.d(TAG,"result code:"+billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && list != null && !list.isEmpty()) {
                for (SkuDetails skuDetails : list) {
                    // 缓存sku信息
                    String sku = skuDetails.getSku();
                    skuDetails.getPrice();
                    // Caches under the SKU the store returned, which is the key launchPurchaseFlow
                    // later looks up.
                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                    // onQueryContinue fires once for each SkuDetails returned.
                    if (purchaseCallback != null) {
                        purchaseCallback.onQueryContinue();
                    }
                    QGLog.d(TAG,"sku"+ sku);
                    QGLog.d(TAG,"skuDetails:"+skuDetails.toString());
                }
            } else {
                // An OK response with a null or empty list also counts as failure, as does any
                // non-OK code.
                QGLog.e(TAG, "query failed");
                if (purchaseCallback != null) {
                    purchaseCallback.onQueryFailed("query failed "+ billingResult.getResponseCode()+ billingResult.getDebugMessage());
                }
            }
        };
        // 异步执行此方法
        billingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * 在订单 JSON 中补充 developerPayload 字段
     */
    public static String addDeveloperPayload(String data) {
        try {
            JSONObject object = new JSONObject(data);
            // Copies the profile id field into developerPayload. If that field holds "Q1", the
            // output gains "developerPayload":"Q1". A parse error or missing field returns the
            // input unchanged.
            object.put("developerPayload",object.getString("obfuscatedProfileId"));
            return object.toString();
        } catch (Exception e) {
            Log.e( TAG,"addDeveloperPayload exception "+e.getMessage());
        }
        return data;
    }

    /**
     * 上报支付信息
     */
    public final void uploadPayInfo() {
        // Reads the order cached in "quickOrder", where a missing key yields "". It then tells the
        // pay callback, records the payment in analytics and tracks an "adj_purchase_token" event.
        // consumeHistory calls it only after a successful consume.
        QGLog.d(TAG,"uploadPayInfo");
        try {
            prefs = SdkCore.getInstance().getContext().getSharedPreferences("quickOrder", Context.MODE_PRIVATE);
            String orderNum = prefs.getString("quickNum", "");
            String amount = prefs.getString("amount", "");
            String productOrderNo = prefs.getString("productOrderId", "");
            String productId = prefs.getString("sku", "");
            String productName = prefs.getString("orderSubject", "");
            String currency = prefs.getString("suggestCurrency", "");
            String extra = prefs.getString("extrasParams", "");
            String roleId = prefs.getString("roleId", "");
            String roleName = prefs.getString("roleName", "");
            String roleLevel = prefs.getString("roleLevel", "");
            String serverId = prefs.getString("serverId", "");
            String serverName = prefs.getString("serverName", "");

            if (SdkCore.getInstance().getPayCallback() != null) {
                QGLog.d(TAG,"uploadPayInfo PaymentCallback onPaySuccess");
                // Arguments are the game's order id, the SDK order number, the SKU and the extras
                // string, in that order.
                SdkCore.getInstance().getPayCallback().onPaySuccess(productOrderNo, orderNum, productId, extra);
            }
            AnalyticsReporter.getInstance().recordPayment(amount, productOrderNo, productId, productName, currency, roleId, roleName, roleLevel, serverId, serverName);
            SdkCore.getInstance().trackEvent("adj_purchase_token", productOrderNo, amount, productName, productId, currency);

        } catch (Exception e) {
            // Any failure in reading or reporting is logged and swallowed, so consumeHistory still
            // clears the cache afterwards.
            QGLog.e(TAG,"uploadPayInfo Exception "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 批量查询商品
     * @param ids 商品ID列表
     */
    public void querySkuDetails(Context context, List<String> ids, QueryGoogleSkuListener listener) {
        // Batch lookup that is independent of skuDetailsMap. It always queries in-app SKUs, and
        // its results are handed to the listener without being cached.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        // Connects again on every call, then queries only after setup reports OK.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                    builder.setSkusList(ids).setType(BillingClient.SkuType.INAPP);
                    SkuDetailsParams params = builder.build();
                    SkuDetailsResponseListener responseListener = (skuResult, list) -> {
                        QGLog.d(TAG,"querySkuDetail result code:"+skuResult.getResponseCode());
                        if (skuResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && list != null) {
                            // Only an OK code with a non-null list passes real results; every
                            // other outcome gives an empty list, so callers cannot tell a failure
                            // from no matches.
                            if (listener != null)
                                listener.onResult(list);
                        } else {
                            if (listener != null)
                                listener.onResult(new ArrayList<>());
                        }
                    };
                    // 异步执行此方法
                    billingClient.querySkuDetailsAsync(params, responseListener);
                } else {
                    // A setup failure also ends in an empty result, so the listener is always
                    // answered on this path.
                    if (listener != null)
                        listener.onResult(new ArrayList<>());
                    QGLog.e(TAG, "querySkuDetail The BillingClient setup failed" + billingResult.getResponseCode() +billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                QGLog.e(TAG," querySkuDetail BillingServiceDisconnected");
                // A disconnect calls onResult with an empty list whenever it happens, including
                // after results were already delivered.
                if (listener != null)
                    listener.onResult(new ArrayList<>());
            }
        });
    }
}
