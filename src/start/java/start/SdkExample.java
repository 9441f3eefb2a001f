/*
 * Drives the SDK as a host app would, under Robolectric. After the device setup from GameStart,
 * one FragmentActivity is handed to SdkCore along with a pay callback. The floating icon, Google
 * sign-in, a Play checkout and a product query then run in that order. Every callback answers
 * through print, which both echoes the line and keeps it in printed, so a caller can read what
 * came back. Sign-in needs GoogleSignIn.chosen set before login, and handleActivityResult is fed
 * the very intent that login started.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zalvitec.android.sdk.SdkCore;
import com.zalvitec.android.sdk.activity.GooglePlayActivity;
import com.zalvitec.android.sdk.bean.QGOrderInfo;
import com.zalvitec.android.sdk.bean.QGRoleInfo;
import com.zalvitec.android.sdk.billing.GooglePayHelper;
import com.zalvitec.android.sdk.google.GoogleLoginManager;
import com.zalvitec.android.sdk.google.LoginCallback;
import com.zalvitec.android.sdk.view.floatwindow.FloatWindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example for the SDK: a host app's part only, printing what comes back.
 * Run: mvn test-compile exec:exec@start -Dstart.main=start.SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    /**
     * Every printed line in order of arrival; it is static, so lines from earlier runs in the same
     * process stay in it.
     */
    public static final List<String> printed = new ArrayList<>();

    public static void main(String[] args) {
        // Runs host through GameStart.run, which prints each failure's trace and exits the process
        // with 1 if any test failed, else 0.
        GameStart.run(SdkExample.class);
    }

    static void print(String line) {
        printed.add(line);
        System.out.println(line);
    }

    @Test
    public void host() throws Exception {
        // Comes first because later steps rely on what it sets up: the battery broadcast, the
        // bound SDK service, the media store and the listening server.
        GameStart.device();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // 1. Hand the SDK the host's activity and callbacks.
        SdkCore sdk = SdkCore.getInstance();
        sdk.setActivity(host);
        sdk.setPayCallback(new SdkCore.PayCallback() {
            public void onPaySuccess(String orderId, String sdkOrderNo, String goodsId, String extras) { print("paid " + orderId); }
            public void onPayFailed(String orderId, String sdkOrderNo, String msg) { print("pay failed " + orderId + ": " + msg); }
            public void onPayCancel(String orderId, String sdkOrderNo, String msg) { print("pay cancelled " + orderId); }
        });

        // 2. Show the floating icon.
        FloatWindowManager.getInstance().showViews(host);
        GameStart.settle();
        // The settle just before gives the icon's posted work a second of the main looper's clock
        // before smallView is checked.
        print("floating icon shown: " + (FloatWindowManager.smallView != null));

        // 3. Sign in with Google; the sign-in screen's stand-in picks this account.
        GoogleSignIn.chosen = new GoogleSignInAccount("g-1001", "Player One", "id-token");
        GoogleLoginManager google = new GoogleLoginManager();
        google.init(host, new LoginCallback() {
            public void onInitSuccess() { print("google ready"); }
            public void onInitFailed(String msg) { print("google init failed: " + msg); }
            public void onLoginSuccess(String id, String name, String token, String extra, String type) { print("signed in " + id + " " + name); }
            public void onLoginFailed(String msg) { print("sign-in failed"); }
            public void onLogout() { print("signed out"); }
        });
        google.login(host);
        // login starts the sign-in screen for a result; its intent is taken from the host's shadow
        // and handed back with request code 9001 and RESULT_OK, as if that screen had answered.
        Intent signIn = shadowOf(host).getNextStartedActivityForResult().intent;
        google.handleActivityResult(9001, Activity.RESULT_OK, signIn);

        // 4. Check out one order: Play Billing is not there, so it answers unpaid.
        Intent checkout = new Intent(host, GooglePlayActivity.class)
                .putExtra("orderInfo", new QGOrderInfo("order-1", "gem_60", 0.99, "60 gems", "USD", "", "inapp"))
                .putExtra("roleInfo", new QGRoleInfo("r1", "Hero", "6", "s1", "Server 1"));
        // setup takes the checkout activity through create, start and resume; the settle after it
        // lets its answer reach the pay callback.
        Robolectric.buildActivity(GooglePlayActivity.class, checkout).setup();
        GameStart.settle();

        // 5. Ask for products.
        GooglePayHelper.getInstance().querySkuDetails(host, Arrays.asList("gem_60"), list -> print("products " + list));
    }
}
