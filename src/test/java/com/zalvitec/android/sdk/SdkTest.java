/*
 * Robolectric tests drive the SDK's Google Play checkout activity, its billing helper, Google
 * sign-in and the floating icon, with Play Billing replaced by the store held in BillingClient's
 * static fields. start() resets the shared singletons and that store before each test. It also
 * turns every pay and subscription callback into a string in results, which assertions compare as
 * a whole. Checkout tests build GooglePlayActivity from an order intent and block until its first
 * callback. Float-window tests move the icon by dispatching touch events and by advancing the main
 * looper's clock or real time.
 */
package com.zalvitec.android.sdk;

import static com.garvetix.GameMainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zalvitec.android.sdk.activity.GooglePlayActivity;
import com.zalvitec.android.sdk.bean.QGOrderInfo;
import com.zalvitec.android.sdk.bean.QGRoleInfo;
import com.zalvitec.android.sdk.bean.QGUserData;
import com.zalvitec.android.sdk.billing.BillingCallback;
import com.zalvitec.android.sdk.billing.GooglePayHelper;
import com.zalvitec.android.sdk.google.GoogleLoginManager;
import com.zalvitec.android.sdk.google.LoginCallback;
import com.zalvitec.android.sdk.service.AccountService;
import com.zalvitec.android.sdk.view.floatview.RoundWindowSmallView;
import com.zalvitec.android.sdk.view.floatwindow.FloatWindowManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import start.GameStart;
import start.SdkExample;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    /**
     * Synchronized because the pending-purchase test gets callbacks from worker threads while
     * waitFor polls the list from the test thread.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    /**
     * Every controller that checkout() sets up, kept so destroyCheckouts can take each one through
     * the rest of its lifecycle.
     */
    private final List<ActivityController<GooglePlayActivity>> checkouts = new ArrayList<>();
    private FragmentActivity host;

    @Before
    public void start() throws Exception {
        GameStart.device();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SdkCore.getInstance().setActivity(host);
        // Each callback becomes one string, for example "paid o1 gem_60" or "failed o1", so a test
        // can check the whole sequence with one assertion.
        SdkCore.getInstance().setPayCallback(new SdkCore.PayCallback() {
            public void onPaySuccess(String orderId, String sdkOrderNo, String goodsId, String extras) { results.add("paid " + orderId + " " + goodsId); }
            public void onPayFailed(String orderId, String sdkOrderNo, String msg) { results.add("failed " + orderId); }
            public void onPayCancel(String orderId, String sdkOrderNo, String msg) { results.add("cancelled " + orderId); }
        });
        SdkCore.getInstance().setSubscriptionCallback((sku, orderId, renewing, acknowledged) -> results.add("sub " + sku));
        // The store is static, so it goes back to unavailable, empty and answering OK before each
        // test; otherwise one test's products or purchases would show up in the next.
        BillingClient.available = false;
        BillingClient.products.clear();
        BillingClient.purchases.clear();
        BillingClient.subscriptions.clear();
        BillingClient.purchaseResponse = BillingClient.BillingResponseCode.OK;
        // The helper is a singleton, so its client and callback are dropped to keep an earlier
        // test's connection and listener out of this one.
        GooglePayHelper.getInstance().billingClient = null;
        GooglePayHelper.getInstance().setPurchaseCallback(null);
        // A signed-in user by default; pendingPurchasesWaitForASignedInUser clears it to check the
        // opposite case.
        AccountService.getInstance().setUserData(new QGUserData("u1"));
    }

    /**
     * Builds a purchase from JSON with an empty signature. The token is "t-" plus the SKU, e.g.
     * "t-gem_60", so the stub's consumeAsync, which removes by token, removes every purchase of
     * one SKU at once.
     */
    private static Purchase purchase(String orderId, String sku, String profileId) throws Exception {
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"t-" + sku
                + "\",\"obfuscatedProfileId\":\"" + profileId + "\"}", "");
    }

    /**
     * Makes billing available and lists one product at $0.99; start() clears both again for the
     * next test.
     */
    private static void sell(String sku) throws Exception {
        BillingClient.available = true;
        BillingClient.products.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"price\":\"$0.99\"}"));
    }

    /** Checkouts end as Android ends them, so that none of them hears the next one's answers. */
    @After
    public void destroyCheckouts() {
        for (ActivityController<GooglePlayActivity> checkout : checkouts) {
            checkout.pause().stop().destroy();
        }
    }

    /**
     * Starts a checkout for order o1 of gem_60 at 0.99 USD as an in-app item, with role r1 only
     * when withRole is set. setup() takes the activity through create, start and resume, so the
     * flow begins inside it.
     */
    private GooglePlayActivity checkout(boolean withRole) throws Exception {
        Intent intent = new Intent(host, GooglePlayActivity.class)
                .putExtra("orderInfo", new QGOrderInfo("o1", "gem_60", 0.99, "60 gems", "USD", "", "inapp"));
        if (withRole) intent.putExtra("roleInfo", new QGRoleInfo("r1", "Hero", "6", "s1", "S1"));
        ActivityController<GooglePlayActivity> checkout = Robolectric.buildActivity(GooglePlayActivity.class, intent).setup();
        checkouts.add(checkout);
        GooglePlayActivity activity = checkout.get();
        // Blocks until the first pay callback lands, so every checkout test needs a flow that ends
        // in paid, failed or cancelled; later callbacks can still follow.
        waitFor(() -> !results.isEmpty());
        return activity;
    }

    @Test
    public void checkoutWithoutBillingIsUnpaidAndCanBeCancelled() throws Exception {
        // Billing was left unavailable by start(), so the flow is expected to report failure and
        // finish at once.
        GooglePlayActivity activity = checkout(true);
        assertEquals("[failed o1]", results.toString());
        assertTrue(activity.isFinishing());
        // Back still works on the finishing activity and is expected to raise a confirm dialog
        // whose negative button reports a cancel.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancelled o1", results.get(1));
        activity.showLoading("loading...");
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the loading dialog is a second route to a cancel, which adds a third entry.
        activity.loadingDialog.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancelled o1", results.get(2));
    }

    @Test
    public void checkoutWithoutRoleFails() throws Exception {
        // Billing works and the product is on sale, so the failure can only come from the missing
        // role.
        sell("gem_60");
        checkout(false);
        assertEquals("[failed o1]", results.toString());
    }

    @Test
    public void checkoutOrdersPaysVerifiesAndConsumes() throws Exception {
        sell("gem_60");
        GooglePlayActivity activity = checkout(true);
        assertEquals("[paid o1 gem_60]", results.toString());
        assertTrue(activity.isFinishing());
        // The stub copies the profile id the SDK passed to launchBillingFlow into the purchase, so
        // this checks that id.
        assertTrue(activity.currentPurchase.getAccountIdentifiers().getObfuscatedProfileId().startsWith("QG"));
        // The stub adds a bought purchase to purchases and consumeAsync removes it, so an empty
        // list means it was consumed.
        assertTrue(BillingClient.purchases.isEmpty());
    }

    @Test
    public void checkoutVerifiesAnUnconsumedPurchaseFirst() throws Exception {
        sell("gem_60");
        // An unconsumed purchase from before, with profile id QG-old, which the checkout is
        // expected to handle ahead of a new one.
        BillingClient.purchases.add(purchase("GPA.1", "gem_60", "QG-old"));
        GooglePlayActivity activity = checkout(true);
        assertEquals("QG-old", activity.historyPurchase.getAccountIdentifiers().getObfuscatedProfileId());
        // checkout() returns on the first callback, which can come before the activity finishes.
        waitFor(activity::isFinishing);
        assertTrue(BillingClient.purchases.isEmpty());
    }

    @Test
    public void checkoutCancelledByTheUser() throws Exception {
        sell("gem_60");
        // The stub then posts USER_CANCELED with no purchase and adds nothing to the store.
        BillingClient.purchaseResponse = BillingClient.BillingResponseCode.USER_CANCELED;
        checkout(true);
        assertEquals("[cancelled o1]", results.toString());
    }

    @Test
    public void purchaseUpdatesTakeThreeBranches() throws Exception {
        List<String> calls = new ArrayList<>();
        GooglePayHelper helper = GooglePayHelper.getInstance();
        helper.setPurchaseCallback(new BillingCallback() {
            public void onSetupSuccess() {}
            public void onSetupFailed(String msg) {}
            public void onQuerySuccess(Purchase purchase) {}
            public void onQueryContinue() {}
            public void onQueryFailed(String msg) {}
            public void onPaySuccess(Purchase purchase, String orderId) { calls.add("paid " + orderId); }
            public void onPayFailed(String msg) { calls.add("failed " + msg); }
            public void onCancel() { calls.add("cancel"); }
            public void onConsumeCurrentSuccess(Purchase purchase) {}
            public void onConsumeFailed(String msg) {}
            public void onConsumeHistoryFailed(String msg) {}
        });
        // OK with a purchase pays; the id handed to onPaySuccess is expected to be the purchase's
        // profile id QG7, not its order id GPA.2.
        helper.onPurchasesUpdated(new BillingResult(0, ""), Arrays.asList(purchase("GPA.2", "gem_60", "QG7")));
        helper.onPurchasesUpdated(new BillingResult(1, ""), null);
        // OK with a null list is not a payment: it fails with the message "code:0".
        helper.onPurchasesUpdated(new BillingResult(0, ""), null);
        // The helper is shared by all tests, so this callback must not hear later ones.
        helper.setPurchaseCallback(null);
        assertEquals("[paid QG7, cancel, failed code:0]", calls.toString());
    }

    @Test
    public void pendingPurchasesAreVerifiedConsumedAndReportedAfterSignIn() throws Exception {
        BillingClient.available = true;
        BillingClient.purchases.add(purchase("GPA.3", "gem_60", "QG9"));
        BillingClient.subscriptions.add(purchase("GPA.4", "vip", "QG10"));
        // quickNum matches the purchase's profile id QG9, and the report is expected to carry the
        // stored game order o9 rather than GPA.3.
        host.getSharedPreferences("quickOrder", Context.MODE_PRIVATE).edit().putString("quickNum", "QG9").putString("productOrderId", "o9").putString("sku", "gem_60").commit();
        GooglePayHelper.getInstance().checkPendingPurchases(host);
        // The purchase and the subscription are each verified on a thread of their own.
        waitFor(() -> BillingClient.purchases.isEmpty() && results.size() == 2 && BillingClient.subscriptions.get(0).isAcknowledged());
        assertEquals("[sub vip, paid o9 gem_60]", results.toString());
    }

    @Test
    public void pendingPurchasesWaitForASignedInUser() throws Exception {
        AccountService.getInstance().setUserData(null);
        BillingClient.available = true;
        BillingClient.purchases.add(purchase("GPA.5", "gem_60", "QG11"));
        GooglePayHelper.getInstance().verifyGooglePlay(BillingClient.purchases.get(0), "SIGNATURE-V3");
        GameStart.settle();
        // The purchase is still held, so it was not consumed while nobody was signed in.
        assertEquals(1, BillingClient.purchases.size());
    }

    @Test
    public void preRegistrationRewardsAreConsumedAndFlagged() throws Exception {
        BillingClient.available = true;
        // A reward purchase has no order id and no profile id; its token is t-prereg_gift.
        BillingClient.purchases.add(purchase("", "prereg_gift", ""));
        BillingClient.purchases.add(purchase("GPA.6", "gem_60", "QG12"));
        GooglePayHelper.getInstance().checkPreRegPurchases(host);
        // The tokens differ, so consuming the reward leaves the ordinary purchase QG12 in place.
        assertEquals(1, BillingClient.purchases.size());
        assertEquals("QG12", BillingClient.purchases.get(0).getAccountIdentifiers().getObfuscatedProfileId());
        assertTrue(host.getSharedPreferences("preRegistration", Context.MODE_PRIVATE).getBoolean("preRegistration", false));
    }

    @Test
    public void skuQueryGivesProductsOrAnEmptyList() throws Exception {
        List<List<SkuDetails>> found = new ArrayList<>();
        // Billing is still unavailable, so the stub answers with a null list and the helper is
        // expected to pass on an empty one; the stub answers at once, so found fills before the
        // asserts.
        GooglePayHelper.getInstance().querySkuDetails(host, Arrays.asList("gem_60"), found::add);
        sell("gem_60");
        // Of the two SKUs only gem_60 is on sale, and the stub returns only products whose SKU was
        // asked for.
        GooglePayHelper.getInstance().querySkuDetails(host, Arrays.asList("gem_60", "none"), found::add);
        assertEquals(0, found.get(0).size());
        assertEquals("gem_60", found.get(1).get(0).getSku());
    }

    @Test
    public void googleSignInAnswersForThePickedAccountElseFailsAndSignsOut() {
        List<String> calls = new ArrayList<>();
        GoogleLoginManager google = new GoogleLoginManager();
        google.init(host, new LoginCallback() {
            public void onInitSuccess() { calls.add("init"); }
            public void onInitFailed(String msg) { calls.add("init failed"); }
            public void onLoginSuccess(String id, String name, String token, String extra, String type) { calls.add(id + " " + name + " " + token + " " + extra + " " + type); }
            public void onLoginFailed(String msg) { calls.add("failed"); }
            public void onLogout() { calls.add("logout"); }
        });
        GoogleSignIn.chosen = new GoogleSignInAccount("g1", "Ann", "tok");
        google.login(host);
        // Login starts the sign-in screen for a result with request code 9001, which
        // handleActivityResult must be given back.
        assertEquals(9001, shadowOf(host).getNextStartedActivityForResult().requestCode);
        google.handleActivityResult(9001, Activity.RESULT_OK, new Intent());
        assertEquals("g1", AccountService.getInstance().getUserData().getUid());
        // Binding signs the current account out before asking again, so no last account remains.
        google.loginWithBinding(host);
        assertNull(GoogleSignIn.getLastSignedInAccount(host));
        assertEquals(9001, shadowOf(host).getNextStartedActivityForResult().requestCode);
        // A cancelled result is expected to give both a failure and a logout.
        google.handleActivityResult(9001, Activity.RESULT_CANCELED, null);
        GoogleSignIn.chosen = null;
        google.logout();
        // The success line is id, name, token, an empty extra (hence two spaces) and type 8; the
        // last logout comes from the explicit call.
        assertEquals("[init, g1 Ann tok  8, failed, logout, logout]", calls.toString());
    }

    /**
     * The icon appears only after a delay on the main looper (see
     * hidingOrResettingBeforeTheIconShowsKeepsItHidden), so 500 ms of looper time run before
     * smallView is read.
     */
    private RoundWindowSmallView shownIcon() {
        FloatWindowManager.getInstance().reset(host);
        FloatWindowManager.getInstance().showViews(host);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return FloatWindowManager.smallView;
    }

    /**
     * Sends one touch with equal down and event times at (x, 10); y is always 10, so only x varies
     * between calls.
     */
    private static void tap(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    @Test
    public void floatingIconShowsSnapsSlidesOutAndComesBack() throws Exception {
        FloatWindowManager manager = FloatWindowManager.getInstance();
        RoundWindowSmallView icon = shownIcon();
        assertEquals(0, icon.layoutParams.x);
        // y uses integer division first: a height of 800 gives 800 / 3 = 266, times 2 = 532, not
        // 533.
        assertEquals(host.getResources().getDisplayMetrics().heightPixels / 3 * 2, icon.layoutParams.y);
        tap(icon, MotionEvent.ACTION_DOWN, 10);
        // A drag far past the screen is clamped so the icon's whole width stays on screen at the
        // right edge.
        tap(icon, MotionEvent.ACTION_MOVE, 100000);
        assertEquals(icon.screenWidth - icon.getWidth(), icon.layoutParams.x);
        // Holds the press for 200 ms, which tapsAreShortPressesAndDebounced shows is too long for
        // a tap, so the release ends a drag instead of opening the menu.
        Thread.sleep(200);
        tap(icon, MotionEvent.ACTION_UP, 100000);
        waitFor(() -> icon.layoutParams.x == icon.screenWidth - icon.iconView.getWidth());
        assertFalse(FloatWindowManager.isLeftSide);
        manager.hideViews(host);
        assertEquals(View.GONE, icon.getVisibility());
        manager.showViews(host);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // Four idle seconds with the icon shown switch to state 3: the small view goes and the
        // hide view takes its place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(3, FloatWindowManager.currentState);
        assertNull(FloatWindowManager.smallView);
        FloatWindowManager.hideView.performClick();
        assertEquals(1, FloatWindowManager.currentState);
        assertNull(FloatWindowManager.hideView);
        RoundWindowSmallView back = FloatWindowManager.smallView;
        tap(back, MotionEvent.ACTION_DOWN, 10);
        // A short press with no movement counts as a tap and opens a dialog.
        tap(back, MotionEvent.ACTION_UP, 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        manager.reset(host);
        assertNull(FloatWindowManager.smallView);
    }

    @Test
    public void slidesStartedOneAfterAnotherEndAndLeaveTheIconWhereItIsDragged() throws Exception {
        RoundWindowSmallView icon = shownIcon();
        // Starts nearer the left edge, so the slides below end at x = 0.
        icon.layoutParams.x = 100;
        // The first tap opens the menu; the two quick ones after it slide the icon to the edge.
        for (int i = 0; i < 3; i++) {
            tap(icon, MotionEvent.ACTION_DOWN, 10);
            tap(icon, MotionEvent.ACTION_UP, 10);
        }
        Thread.sleep(500);
        assertEquals(0, icon.layoutParams.x);
        tap(icon, MotionEvent.ACTION_DOWN, 10);
        // The finger moves 50 px, from 10 to 60, so the icon moves from x = 0 to 50.
        tap(icon, MotionEvent.ACTION_MOVE, 60);
        // Long enough for a slide still running to move x, so 50 shows every earlier slide has
        // ended.
        Thread.sleep(200);
        assertEquals(50, icon.layoutParams.x);
        FloatWindowManager.getInstance().reset(host);
    }

    @Test
    public void hidingOrResettingBeforeTheIconShowsKeepsItHidden() {
        FloatWindowManager manager = FloatWindowManager.getInstance();
        manager.reset(host);
        manager.showViews(host);
        // Hiding before the delayed show runs must stop it from appearing; reset below does the
        // same.
        manager.hideViews(host);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(FloatWindowManager.smallView);
        manager.showViews(host);
        manager.reset(host);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(FloatWindowManager.smallView);
        manager.showViews(host);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(FloatWindowManager.smallView);
        // smallView is static, so the icon is removed before the next test.
        manager.reset(host);
    }

    @Test
    public void slideStepsAreATenthOfTheWayToTheNearerEdge() {
        RoundWindowSmallView icon = new RoundWindowSmallView(host);
        icon.setParams(new android.view.WindowManager.LayoutParams());
        icon.screenWidth = 1080;
        icon.layoutParams.x = 700;
        // From 700 the right edge is nearer; with nothing laid out the step is a tenth of the 380
        // px up to 1080, i.e. 38, and building the task also sets isLeftSide.
        RoundWindowSmallView.SlideTask right = icon.new SlideTask();
        assertEquals(38, right.stepX);
        assertFalse(FloatWindowManager.isLeftSide);
        icon.layoutParams.x = 45;
        // From 45 the left edge at 0 is nearer; a tenth of -45 truncates toward zero to -4.
        RoundWindowSmallView.SlideTask left = icon.new SlideTask();
        assertEquals(-4, left.stepX);
        assertEquals(0, left.targetX);
        assertTrue(FloatWindowManager.isLeftSide);
    }

    @Test
    public void tapsAreShortPressesAndDebounced() {
        RoundWindowSmallView icon = new RoundWindowSmallView(host);
        // A touch that started just now is short enough to be a tap; one 200 ms old is not.
        icon.lastTouchTime = System.currentTimeMillis();
        assertTrue(icon.isTapGesture());
        icon.lastTouchTime -= 200;
        assertFalse(icon.isTapGesture());
        // The first tap passes (false) and sets lastTapTime; an immediate second one is swallowed
        // (true); once lastTapTime is 600 ms older, taps pass again.
        assertFalse(icon.debounceTap());
        assertTrue(icon.debounceTap());
        icon.lastTapTime -= 600;
        assertFalse(icon.debounceTap());
    }

    @Test
    public void exampleHostRunsThroughTheSdk() throws Exception {
        new SdkExample().host();
        assertTrue(SdkExample.printed.contains("floating icon shown: true"));
        assertTrue(SdkExample.printed.contains("signed in g-1001 Player One"));
        // start() left billing unavailable, so the stub's setup answers code 3 with the message "
        // response 3", seen in this pay failure, and the product query gives an empty list.
        assertTrue(SdkExample.printed.contains("pay failed order-1: google play setup failed:code3 response 3"));
        assertTrue(SdkExample.printed.contains("products []"));
    }
}
