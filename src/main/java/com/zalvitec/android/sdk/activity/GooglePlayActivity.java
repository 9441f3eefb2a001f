/*
 * Runs one Google Play purchase for an order and role passed in the launch intent, reporting the
 * outcome through the SDK's pay callback. After binding the payment service, it registers a
 * billing callback and starts billing setup. The product query either finds an unfinished
 * purchase, which is verified through the service, or lets the service create a new order. The
 * service's answers arrive as local broadcasts, which a receiver turns into handler messages. The
 * handler launches the purchase flow, sends verification requests, and consumes or acknowledges
 * purchases, and every path ends by finishing the activity.
 */
package com.zalvitec.android.sdk.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.Purchase;
import com.zalvitec.android.sdk.R;
import com.zalvitec.android.sdk.SdkCore;
import com.zalvitec.android.sdk.analytics.AnalyticsReporter;
import com.zalvitec.android.sdk.bean.QGOrderInfo;
import com.zalvitec.android.sdk.bean.QGRoleInfo;
import com.zalvitec.android.sdk.billing.BillingCallback;
import com.zalvitec.android.sdk.billing.GooglePayHelper;
import com.zalvitec.android.sdk.config.SdkSwitchConfig;
import com.zalvitec.android.sdk.google.FacebookSdkHelper;
import com.zalvitec.android.sdk.service.AccountService;
import com.zalvitec.android.sdk.service.QuickGameSdkService;
import com.zalvitec.android.sdk.service.binder.PaymentServiceBinder;
import com.zalvitec.android.sdk.ui.dialog.LoadingDialogFragment;
import com.zalvitec.android.sdk.utils.log.QGLog;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the state of a single payment attempt. It also listens to the loading dialog so that
 * dismissing it cancels or fails the payment, depending on how far the purchase has progressed.
 */
public class GooglePlayActivity extends FragmentActivity implements LoadingDialogFragment.LoadingDialogListener {
    /**
     * Both read from intent extras in onCreate; if either is missing, the activity reports a
     * failure and finishes before any billing work starts.
     */
    public QGOrderInfo orderInfo;
    public QGRoleInfo roleInfo;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; every verify and order
     * request goes through it.
     */
    public PaymentServiceBinder paymentService;
    /**
     * Non-null only while registered; this lets register and unregister run more than once without
     * side effects.
     */
    public PayResultReceiver payReceiver;

    public LoadingDialogFragment loadingDialog;
    /**
     * When true, onPaySuccess tells the app about success before verification and sends the verify
     * request with the single-player signature type.
     */
    public boolean singlePlay; // 是否跳过我们的平台自己回收订单
    /**
     * When true, onCreate reports the order and calls the app's success callback straight away,
     * without touching Google Play, then calls finish().
     */
    public boolean payEnabled; // 是否禁用支付

    public SharedPreferences orderPrefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Unfinished purchase found by the product query; consumed or acknowledged after the handler
     * processes the history-verify result.
     */
    public Purchase historyPurchase = null;
    /**
     * Purchase just completed in the purchase flow; consumed or acknowledged once the handler sees
     * a successful current-verify result.
     */
    public Purchase currentPurchase = null;
    /**
     * True until the purchase flow is launched. onCancel uses it to choose between reporting a
     * cancel and reporting a failure.
     */
    public boolean payCancelable = true;

    /**
     * Signature type strings sent with verify requests: in-app and subscription for normal play,
     * single-player when singlePlay is set.
     */
    public static String inAppSignatureType = "SIGNATURE-V3";
    public static String subscriptionSignatureType = "SUBSCRIPTIONS-V3";
    public static String singlePlaySignatureType = "SINGLEPLAYERGAME-V3";

    /**
     * Static, so a key received for one order stays in use for every later report in the process.
     * When non-empty, reportPurchase uses the overload that passes the purchase and this key.
     */
    public static String pubKey = "";
    /**
     * Defaults to inapp and is replaced by the order's sku type. An inapp purchase is consumed
     * after verification; any other type is acknowledged.
     */
    public String skuType = "inapp";


    /**
     * Created during construction, which happens on the main thread, so messages from the receiver
     * are handled on the main thread.
     */
    public Handler handler = new PayMessageHandler(this);

    /**
     * Static, and holding the activity only through a WeakReference, so queued messages do not
     * keep a destroyed activity alive. Each branch re-checks get() before using it.
     */
    public static class PayMessageHandler extends Handler {
        public WeakReference<GooglePlayActivity> activityRef = null;

        public PayMessageHandler(GooglePlayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.what identifies the broadcast action (1 order, 2 current verify, 3 history
            // verify, 4 repay). arg1 identifies the payload (2 error_data, 3 data). A message with
            // arg1 1 or what 0 matches no case and is ignored.
            switch (msg.what) {
                case 1: // PAY_ORDER
                    switch (msg.arg1) {
                        case 2: // error_data
                            Log.e("GPActivity", "MSG_PAYMENT error_data:" + msg.obj.toString());
                            if (activityRef.get() != null) {
                                finishWithError(activityRef.get(), "get orderId failed.");
                            }
                            break;
                        case 3: // data
                            try {
                                Log.d("GPActivity", "get orderId successful.");
                                Log.d("GPActivity", "get orderId :" + msg.obj);
                                // Expects a shape like {"data":{"orderNo":"…"},"pubKey":"…"}. A
                                // missing data object or orderNo throws, and the catch reports a
                                // failure.
                                JSONObject jsonObject = new JSONObject((String) msg.obj);
                                String orderId = jsonObject.getJSONObject("data").getString("orderNo");
                                if (jsonObject.has("pubKey")) {
                                    setPubKey(jsonObject.getString("pubKey"));
                                }
                                if (activityRef.get() != null) {
                                    // The loading dialog is dismissed before the Google Play UI
                                    // opens. The order details are saved first so they are on disk
                                    // before the flow starts.
                                    activityRef.get().dismissLoading();
                                }
                                if (activityRef.get() != null) {
                                    saveOrderToPrefs(activityRef.get(), orderId);
                                    GooglePayHelper.getInstance().launchPurchaseFlow(activityRef.get(), getOrderInfo(activityRef.get()).getGoodsId(), orderId);
                                    // From here on, cancelling the loading dialog is reported as a
                                    // failure rather than a cancel, because a purchase may already
                                    // be in progress.
                                    setPayCancelable(activityRef.get(), false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (activityRef.get() != null) {
                                    finishWithError(activityRef.get(), "get orderId Exception.");
                                }
                            }
                            break;
                    }
                    break;
                case 2: // VERIFY_GOOGLE_PLAY
                    switch (msg.arg1) {
                        case 2: // error_data
                            Log.e("GPActivity", "GP verify current " + msg.obj);
                            if (activityRef.get() != null) {
                                showToast(activityRef.get(), msg.obj.toString());
                                finishWithError(activityRef.get(), "verify current google play order failed. " + msg.obj.toString());
                            }
                            break;
                        case 3: // data
                            Log.d("GPActivity", "verify current google play order successful. && msg:" + msg.obj);
                            try {
                                JSONObject jsonObject = new JSONObject((String) msg.obj);
                                // Only a data.message containing AsyRequestSuccess counts as
                                // verified. The activity does not finish here: for inapp it waits
                                // for the consume callback to report success and finish.
                                if (jsonObject.getJSONObject("data").getString("message").contains("AsyRequestSuccess")) {
                                    if (activityRef.get() != null) {
                                        if ("inapp".equals(getSkuType(activityRef.get()))) {
                                            GooglePayHelper.getInstance().consumeCurrent(getCurrentPurchase(activityRef.get()));
                                        } else {
                                            GooglePayHelper.getInstance().acknowledgePurchase(getCurrentPurchase(activityRef.get()));
                                        }
                                    }

                                } else {
                                    if (activityRef.get() != null) {
                                        finishWithError(activityRef.get(), "verify current google play order failed. " + msg.obj.toString());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (activityRef.get() != null) {
                                    finishWithError(activityRef.get(), "verify current google play order Exception.");
                                }
                            }
                            break;
                    }
                    break;
                case 3: // VERIFY_GOOGLE_PLAY_ON_START
                    switch (msg.arg1) {
                        case 2: // error_data
                            Log.e("GPActivity", "GP verify history " + msg.obj);
                            // A history-verify error whose text contains Ack=1 still consumes the
                            // pending purchase and closes without a failure callback. Any other
                            // error shows a toast and reports failure.
                            if (msg.obj.toString().contains("Ack=1")) {
                                if (activityRef.get() != null) {
                                    GooglePayHelper.getInstance().consumeHistory(getHistoryPurchase(activityRef.get()));
                                    finishActivity(activityRef.get());
                                }
                            } else {
                                if (activityRef.get() != null) {
                                    showToast(activityRef.get(), msg.obj.toString());
                                    finishWithError(activityRef.get(), "verify history google play order failed1. " + msg.obj.toString());
                                }
                            }
                            break;
                        case 3: // data
                            Log.d("GPActivity", "verify history google play order successful && msg:" + msg.obj);
                            try {
                                JSONObject jsonObject = new JSONObject((String) msg.obj);
                                // On success, the old purchase is consumed (inapp) or
                                // acknowledged, and the activity finishes at once. No new order is
                                // created in this run, and the app's callback is not called for
                                // the new order.
                                if (jsonObject.getJSONObject("data").getString("message").contains("AsyRequestSuccess")) {
                                    if (activityRef.get() != null) {
                                        if ("inapp".equals(getSkuType(activityRef.get()))) {
                                            GooglePayHelper.getInstance().consumeHistory(getHistoryPurchase(activityRef.get()));
                                        } else {
                                            GooglePayHelper.getInstance().acknowledgePurchase(getHistoryPurchase(activityRef.get()));
                                        }
                                        finishActivity(activityRef.get());
                                    }
                                } else {
                                    if (activityRef.get() != null) {
                                        finishWithError(activityRef.get(), "verify history google play order failed2. " + msg.obj.toString());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("GPActivity", "verify history google play order Exception.");
                                if (activityRef.get() != null) {
                                    finishWithError(activityRef.get(), "verify history google play order Exception.");
                                }
                            }
                            break;
                    }
                    break;
                case 4: // REPAY_ORDER
                    switch (msg.arg1) {
                        case 2: // error_data
                            Log.e("GPActivity", "MSG_REPAY_ORDER error_data:" + msg.obj.toString());
                            if (activityRef.get() != null) {
                                finishWithError(activityRef.get(), "get orderId failed." + msg.obj.toString());
                            }
                            break;
                        case 3: // data
                            try {
                                QGLog.d("GPActivity", "create order success");
                                JSONObject jsonObject = new JSONObject((String) msg.obj);
                                // Repay only records the returned order number with the current
                                // order and role details, then closes. It launches no purchase
                                // flow and calls no callback.
                                String orderId = jsonObject.getJSONObject("data").getString("orderNo");
                                if (activityRef.get() != null) {
                                    QGLog.d("GPActivity", "orderid: " + orderId + " & goodsId: " + getOrderInfo(activityRef.get()).getGoodsId());
                                    saveOrderToPrefs(activityRef.get(), orderId);
                                    activityRef.get().finish();
                                    activityRef.get().dismissLoading();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (activityRef.get() != null) {
                                    finishWithError(activityRef.get(), "MSG_REPAY_ORDER &&get orderId Exception.");
                                }
                            }
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards activity results to the Facebook callback manager when one exists, because this
        // activity may host screens that rely on it.
        if (FacebookSdkHelper.callbackManager != null) {
            Log.d("GPActivity", "FB onActivityResult in GPActivity.");
            FacebookSdkHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A zero layout id leads to finish(), but the rest of onCreate still runs.
        int layoutResId = R.layout.hw_activity_googleplay;
        if (layoutResId != 0) {
            setContentView(layoutResId);
        } else {
            finish();
        }

        orderInfo = getIntent().getParcelableExtra("orderInfo");
        roleInfo = getIntent().getParcelableExtra("roleInfo");
        if (orderInfo != null) {
            // The order's sku type overrides the inapp default.
            skuType = orderInfo.getSkuType();
        }

        SdkSwitchConfig switchConfig = SdkCore.getInstance().getGameConfig().getSettings();
        singlePlay = switchConfig.isSinglePlay();
        payEnabled = switchConfig.isPayEnabled();
        Log.d("GPActivity", "skuType:" + skuType);
        Log.d("GPActivity", "singlePlay:" + singlePlay);
        Log.d("GPActivity", "adZhifuSwt:" + payEnabled);

        // Example: orderInfo present and roleInfo null gives onPayFailed(productOrderId,
        // qkOrderNo, message). With orderInfo null, both ids are null. loadingDialog is still null
        // at this point, so the dismissal branch is skipped.
        if (orderInfo == null || roleInfo == null) {

            if (null != loadingDialog && loadingDialog.getDialog().isShowing()) {
                loadingDialog.dismissAllowingStateLoss();
            }

            if (SdkCore.getInstance().getPayCallback() != null) {
                SdkCore.getInstance().getPayCallback().onPayFailed(orderInfo == null ? null : orderInfo.getProductOrderId(), orderInfo == null ? null : orderInfo.getQkOrderNo(), "orderInfo or roleInfo is null");
            }
            finish();
            SdkCore.payFinished = true;
            return;
        }
        // The order is reported with a null purchase and saved, and the app's success callback
        // runs without any billing. finish() does not return, so execution continues below.
        if (payEnabled) {
            Log.d("GPActivity", "GooglePlayActivity onCreate orderInfo: " + orderInfo);
            // 报告订单，保存订单信息
            reportPurchase(null);
            SdkCore.getInstance().saveOrderInfo(orderInfo);
            if (SdkCore.getInstance().getPayCallback() != null) {
                SdkCore.getInstance().getPayCallback().onPaySuccess(orderInfo.getProductOrderId(), orderInfo.getQkOrderNo(), orderInfo.getGoodsId(), orderInfo.getExtrasParams());
            }
            finish();
        }

        // After this, the receiver is registered before the service is bound. Every service
        // request is made only after the connection, so its reply broadcast already has a
        // listener.
        showLoading("loading...");
        payCancelable = true;

        // register broadcast
        registerPayReceiver();

        // bind payment service
        bindPaymentService();
    }

    @Override
    public void onDestroy() {

        // Teardown order: unregister the receiver, unbind if bound, mark the SDK payment as
        // finished, and clear the helper's callback so the singleton stops calling into this
        // activity.
        QGLog.d("GPActivity", "onDestroy");
        super.onDestroy();

        unregisterPayReceiver();

        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }

        SdkCore.payFinished = true;

        GooglePayHelper.getInstance().setPurchaseCallback(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted and replaced by a confirm dialog. The negative button (ok string)
        // cancels the payment; the positive button (cancel string) only closes the dialog.
        // Returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.hw_gp_dialog_title))
                    .setMessage(getString(R.string.hw_gp_dialog_message))
                    .setNegativeButton(getString(R.string.hw_gp_dialog_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            cancelPay();
                        }
                    })
                    .setPositiveButton(getString(R.string.hw_gp_dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {

        QGLog.d("GPActivity", "onResume");
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCancel() {
        if (payCancelable) {
            cancelPay();
        } else {
            finishWithError("");
        }
    }


    public void showLoading(String message) {
        // The message string is passed as the fragment tag, not shown as text. Each call creates a
        // new fragment, and the field keeps only the newest one.
        loadingDialog = LoadingDialogFragment.newInstance();
        loadingDialog.show(getSupportFragmentManager(), message);
    }

    public void dismissLoading() {
        // Nulling the field makes a repeated call do nothing, and makes finishActivity skip its
        // own dismissal.
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    public final void registerPayReceiver() {
        // Registers all four SDK actions with LocalBroadcastManager, so only broadcasts sent
        // inside this app process are received.
        if (payReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.quickgame.android.sdk.VERIFY_GOOGLE_PLAY");
            intentFilter.addAction("com.quickgame.android.sdk.VERIFY_GOOGLE_PLAY_ON_START");
            intentFilter.addAction("com.quickgame.android.sdk.PAY_ORDER");
            intentFilter.addAction("com.quickgame.android.sdk.REPAY_ORDER");
            payReceiver = new PayResultReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver, intentFilter);
        }
    }

    public void unregisterPayReceiver() {
        if (payReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
            payReceiver = null;
        }
    }

    public class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Translates an action and extras bundle into a handler message. Checks run in order,
            // so later keys win. For example, a bundle holding both error_data and data ends up
            // with arg1 3 and the data string as obj.
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            Bundle bundle = intent.getExtras();
            // Obtained from the activity's handler, so sendToTarget delivers it to
            // PayMessageHandler on the main thread.
            Message msg = handler.obtainMessage();

            if ("com.quickgame.android.sdk.VERIFY_GOOGLE_PLAY".equals(action)) {
                msg.what = 2;
            }
            if ("com.quickgame.android.sdk.VERIFY_GOOGLE_PLAY_ON_START".equals(action)) {
                msg.what = 3;
            }
            if ("com.quickgame.android.sdk.PAY_ORDER".equals(action)) {
                msg.what = 1;
            }
            if ("com.quickgame.android.sdk.REPAY_ORDER".equals(action)) {
                msg.what = 4;
            }

            if (bundle.containsKey("result")) {
                msg.arg1 = 1;
            }
            if (bundle.containsKey("error_data")) {
                msg.arg1 = 2;
                msg.obj = bundle.getString("error_data");
            }
            if (bundle.containsKey("data")) {
                msg.arg1 = 3;
                msg.obj = bundle.getString("data");
            }
            msg.sendToTarget();
        }
    }

    public final void bindPaymentService() {
        // Binds with an explicit component plus an action. bound records whether binding was
        // accepted so onDestroy unbinds only in that case.
        Intent intent = new Intent(this, QuickGameSdkService.class);
        intent.setAction("com.quickgame.android.sdk.PAYMENT_SERVICE");
        bound = this.bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * SERVICE CONNECTION
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            Log.d("GPActivity", "onServiceConnected");
            // The cast requires the service to return a PaymentServiceBinder for this action,
            // which works only when the service runs in the same process.
            paymentService = (PaymentServiceBinder) service;
            try {
                // Any exception thrown while setting up billing is reported as a failure and
                // closes the activity.
                initBilling();
            } catch (Exception e) {
                finishWithError("setup GooglePlay Exception");
                e.printStackTrace();
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d("GPActivity", "onServiceDisconnected");
            // After a disconnect, getPaymentService returns null, and any later request made
            // through it fails.
            paymentService = null;
        }
    };
    /**
     * Set by bindPaymentService and reset in onDestroy after unbinding.
     */
    public boolean bound = false;

    /**
     * InAppBilling
     */
    public final void initBilling() {
        // 初始化订单监听
        GooglePayHelper.getInstance().setPurchaseCallback(new BillingCallback() {
            @Override
            public void onSetupSuccess() {
                Log.d("GPActivity", "google play setup success!");
                // The order's pay type is changed through changeType before the product query; the
                // next line logs the resulting getPayType.
                getOrderInfo(GooglePlayActivity.this).changeType(30);
                Log.d("GPActivity", getOrderInfo(GooglePlayActivity.this).getPayType());
                // 1. 查询商品信息
                GooglePayHelper.getInstance().querySku(getOrderInfo(GooglePlayActivity.this).getGoodsId(), getSkuType(GooglePlayActivity.this));
            }

            @Override
            public void onQueryFailed(String msg) {
                Log.d("GPActivity", "onQueryFailed");
                showToast(GooglePlayActivity.this, msg);
                finishWithError("google play query failed. msg:" + msg);
            }

            @Override
            public void onQuerySuccess(Purchase purchase) {
                Log.d("GPActivity", "onQuerySuccessful");
                setHistoryPurchase(GooglePlayActivity.this, purchase);
                // History verification uses only the single-player or in-app signature type, never
                // the subscription type.
                String signatureType = isSinglePlay(GooglePlayActivity.this) ? singlePlaySignatureType : inAppSignatureType;
                Map<String, Object> params= new HashMap<>();
                // Logs an analytics event for the pending purchase with the user id, Google order
                // id, the profile id stored in the purchase's account identifiers, and a local
                // timestamp.
                params.put("uid", AccountService.getInstance().getUserManager().getUserData().getUid());
                params.put("googleOrderId", purchase.getOrderId());
                params.put("sdkOrderId", purchase.getAccountIdentifiers().getObfuscatedProfileId());
                params.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                AnalyticsReporter.getInstance().reportEvent("FindHistoryOrderBeforePay", params);
                // 2.1 存在未验证、确认的订单，需要先验证
                getPaymentService(GooglePlayActivity.this).verifyHistoryPurchase(purchase.getOriginalJson(),
                        signatureType, purchase.getAccountIdentifiers().getObfuscatedProfileId());
            }

            @Override
            public void onQueryContinue() {
                Log.d("GPActivity", "onQuerySuccessful:xxx");
                // 2.2 不存在任何未验证订单，可直接创建订单
                getPaymentService(GooglePlayActivity.this).requestOrder(getOrderInfo(GooglePlayActivity.this), getRoleInfo(GooglePlayActivity.this));
            }

            @Override
            public void onPayFailed(String msg) {
                Log.d("GPActivity", "onPayFailed");
                finishWithError("google play pay failed. msg:" + msg);
            }

            @Override
            public void onPaySuccess(Purchase purchase, String orderId) {
                Log.d("GPActivity", "onPaySuccessful");
                // 3. 验证当前购买订单
                setCurrentPurchase(GooglePlayActivity.this, purchase);
                // Saved again with the order id returned by the purchase flow, which may differ
                // from the one saved when the flow was launched.
                saveOrderToPrefs(GooglePlayActivity.this, orderId);

                String signatureType = singlePlaySignatureType;
                // In single-player mode, the app is told about success, the purchase is reported,
                // and the order is saved before verification, but verification is still requested.
                // Otherwise a loading dialog covers verification, and the signature type follows
                // the sku type.
                if (isSinglePlay(GooglePlayActivity.this)) {
                    Log.d("GPActivity", "singlePlay, callback app ");
                    if (SdkCore.getInstance().getPayCallback() != null) {
                        SdkCore.getInstance().getPayCallback().onPaySuccess(getOrderInfo(GooglePlayActivity.this).getProductOrderId(), getOrderInfo(GooglePlayActivity.this).getQkOrderNo(), getOrderInfo(GooglePlayActivity.this).getGoodsId(), getOrderInfo(GooglePlayActivity.this).getExtrasParams());
                    }
                    reportPurchase(GooglePlayActivity.this, purchase);
                    SdkCore.getInstance().saveOrderInfo(getOrderInfo(GooglePlayActivity.this));
                } else {
                    if (getSkuType(GooglePlayActivity.this).equals("inapp")) {
                        showLoading("loading...");
                        signatureType = inAppSignatureType;
                    } else {
                        showLoading("loading...");
                        signatureType = subscriptionSignatureType;
                    }
                }
                // The handler's case 2 processes the result and triggers consume or acknowledge.
                getPaymentService(GooglePlayActivity.this).verifyPurchase(purchase.getOriginalJson(), signatureType, orderId);
            }

            @Override
            public void onSetupFailed(String msg) {
                Log.d("GPActivity", "google play setup failed:" + msg);
                showToast(GooglePlayActivity.this, msg);
                finishWithError("google play setup failed:" + msg);
            }

            @Override
            public void onConsumeFailed(String msg) {
                Log.d("GPActivity", "after pay consume failed:" + msg);
                finishWithError("after pay consume failed:" + msg);
            }

            @Override
            public void onConsumeCurrentSuccess(Purchase purchase) {
                Log.d("GPActivity", "onConsumeCurrentSuccessful");
                // Reporting and the app callback happen here only in normal mode, because
                // single-player mode already did both in onPaySuccess. This way each purchase gets
                // exactly one success callback.
                if (!isSinglePlay(GooglePlayActivity.this)) {
                    // 上报
                    reportPurchase(GooglePlayActivity.this, purchase);
                    SdkCore.getInstance().saveOrderInfo(getOrderInfo(GooglePlayActivity.this));
                    if (SdkCore.getInstance().getPayCallback() != null) {
                        SdkCore.getInstance().getPayCallback().onPaySuccess(getOrderInfo(GooglePlayActivity.this).getProductOrderId(), getOrderInfo(GooglePlayActivity.this).getQkOrderNo(), getOrderInfo(GooglePlayActivity.this).getGoodsId(), getOrderInfo(GooglePlayActivity.this).getExtrasParams());
                    }
                }
                finish();
            }

            @Override
            public void onConsumeHistoryFailed(String msg) {
                Log.d("GPActivity", "onConsumeHistoryFailed");
                finishWithError("after query consume failed:" + msg);
            }

            @Override
            public void onCancel() {
                cancelPay();
            }
        });
        GooglePayHelper.getInstance().startSetup(this);
    }

    public final void saveOrderToPrefs(String orderId) {
        // All data goes into one quickOrder preference file with fixed keys, so each save
        // overwrites the previous order. An empty orderId leaves the old quickNum in place. commit
        // writes synchronously before returning.
        orderPrefs = getSharedPreferences("quickOrder", MODE_PRIVATE);
        prefsEditor = orderPrefs.edit();

        if (!TextUtils.isEmpty(orderId)) {
            prefsEditor.putString("quickNum", orderId);
        }
        if (orderInfo != null) {
            prefsEditor.putString("sku", orderInfo.getGoodsId());
            prefsEditor.putString("amount", String.valueOf(orderInfo.getAmount()));
            prefsEditor.putString("productOrderId", orderInfo.getProductOrderId());
            prefsEditor.putString("orderSubject", orderInfo.getOrderSubject());
            prefsEditor.putString("suggestCurrency", orderInfo.getSuggestCurrency());
            prefsEditor.putString("extrasParams", orderInfo.getExtrasParams());
        }
        if (roleInfo != null) {
            prefsEditor.putString("roleId", roleInfo.getRoleId());
            prefsEditor.putString("roleName", roleInfo.getRoleName());
            prefsEditor.putString("roleLevel", roleInfo.getRoleLevel());
            prefsEditor.putString("serverId", roleInfo.getServerId());
            prefsEditor.putString("serverName", roleInfo.getServerName());
        }

        prefsEditor.commit();
    }

    public final void reportPurchase(final Purchase purchase) {
        // Called with a null purchase from onCreate. Any exception, for example from a null
        // roleInfo, is logged and swallowed, so a reporting error never stops the payment flow.
        // trackEvent runs only if recordPayment did not throw.
        try {
            if(!pubKey.isEmpty()) {
                AnalyticsReporter.getInstance().recordPayment(String.valueOf(orderInfo.getAmount()), orderInfo.getProductOrderId(), orderInfo.getGoodsId(), orderInfo.getOrderSubject(), orderInfo.getSuggestCurrency(), roleInfo.getRoleId(), roleInfo.getRoleName(), roleInfo.getRoleLevel(), roleInfo.getServerId(), roleInfo.getServerName(), purchase, pubKey);
            }
            else {
                AnalyticsReporter.getInstance().recordPayment(String.valueOf(orderInfo.getAmount()), orderInfo.getProductOrderId(), orderInfo.getGoodsId(), orderInfo.getOrderSubject(), orderInfo.getSuggestCurrency(), roleInfo.getRoleId(), roleInfo.getRoleName(), roleInfo.getRoleLevel(), roleInfo.getServerId(), roleInfo.getServerName());
            }
            SdkCore.getInstance().trackEvent("adj_purchase_token", orderInfo.getProductOrderId(), String.valueOf(orderInfo.getAmount()), orderInfo.getOrderSubject(), orderInfo.getGoodsId(), orderInfo.getSuggestCurrency());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void cancelPay() {
        // Uses orderInfo, which onCreate guarantees is set before any cancel path can be reached.
        if (SdkCore.getInstance().getPayCallback() != null) {
            SdkCore.getInstance().getPayCallback().onPayCancel(orderInfo.getProductOrderId(), orderInfo.getQkOrderNo(), "1");
        }
        finishActivity();
    }

    public final void finishActivity() {
        Log.d("GPActivity", "finishActivity!!!!!!!!!");
        try {
            // Wrapped in try so that an error while dismissing the dialog, such as getDialog
            // returning null, still lets finish() run.
            if (null != loadingDialog && loadingDialog.getDialog().isShowing()) {
                loadingDialog.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    public final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * The message passed here, or an empty string from onCancel, becomes the reason given to the
     * app's onPayFailed.
     */
    public final void finishWithError(String msg) {
        Log.d("GPActivity", "finishActivityForError!!!!!!!!!");
        Log.d("GPActivity", msg);
        if (SdkCore.getInstance().getPayCallback() != null) {
            SdkCore.getInstance().getPayCallback().onPayFailed(orderInfo.getProductOrderId(), orderInfo.getQkOrderNo(), msg);
        }
        finishActivity();
    }

    /**
     * Static accessors let the nested static handler and the anonymous callbacks reach activity
     * state through an explicit activity argument.
     */
    public static PaymentServiceBinder getPaymentService(GooglePlayActivity activity) {
        return activity.paymentService;
    }

    public static QGOrderInfo getOrderInfo(GooglePlayActivity activity) {
        return activity.orderInfo;
    }

    public static QGRoleInfo getRoleInfo(GooglePlayActivity activity) {
        return activity.roleInfo;
    }

    public static boolean isSinglePlay(GooglePlayActivity activity) {
        return activity.singlePlay;
    }

    public static String getSkuType(GooglePlayActivity activity) {
        return activity.skuType;
    }

    public static Purchase getHistoryPurchase(GooglePlayActivity activity) {
        return activity.historyPurchase;
    }

    public static Purchase getCurrentPurchase(GooglePlayActivity activity) { return activity.currentPurchase; }


    /**
     * Each setter stores the value on the given activity and returns that same value.
     */
    public static PaymentServiceBinder setPaymentService(GooglePlayActivity activity, PaymentServiceBinder paymentService) {
        activity.paymentService = paymentService;
        return paymentService;
    }

    public static Purchase setHistoryPurchase(GooglePlayActivity activity, Purchase purchase) {
        activity.historyPurchase = purchase;
        return purchase;
    }

    public static Purchase setCurrentPurchase(GooglePlayActivity activity, Purchase purchase) {
        activity.currentPurchase = purchase;
        return purchase;
    }

    /**
     * Returns the handler that the receiver also posts to.
     */
    public static Handler getHandler(GooglePlayActivity activity) {
        return activity.handler;
    }

    public static void reportPurchase(GooglePlayActivity activity, Purchase purchase) {
        activity.reportPurchase(purchase);
    }

    public static void finishActivity(GooglePlayActivity activity) {
        activity.finishActivity();
    }

    public static void saveOrderToPrefs(GooglePlayActivity activity, String orderId) {
        activity.saveOrderToPrefs(orderId);
    }

    /**
     * Changes the key for every later report in the process, not just for the current activity.
     */
    public static String setPubKey(String pubKey) {
        GooglePlayActivity.pubKey = pubKey;
        return pubKey;
    }

    /**
     * Set to false by the order handler right after launching the purchase flow.
     */
    public static boolean setPayCancelable(GooglePlayActivity activity, boolean payCancelable) {
        activity.payCancelable = payCancelable;
        return payCancelable;
    }

    public static void cancelPay(GooglePlayActivity activity) {
        activity.cancelPay();
    }

    public static void finishWithError(GooglePlayActivity activity, String msg) {
        activity.finishWithError(msg);
    }

    public static void showToast(GooglePlayActivity activity, String msg) {
        activity.showToast(msg);
    }

    /**
     * Re-runs billing setup on the given activity, which replaces the callback registered on the
     * helper.
     */
    public static void initBilling(GooglePlayActivity activity) {
        activity.initBilling();
    }
}
