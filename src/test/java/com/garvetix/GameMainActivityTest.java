/*
 * Checks GameMainActivity, the activity through which the Unity game reaches the SDK, under
 * Robolectric. Before each test, start prepares the device through GameStart and empties the
 * recorded Unity messages and SDK calls. It also resets the account, init error and area, then
 * builds a fresh activity whose Unity object is GameRoot. Tests drive the activity's request
 * methods and read results back two ways: message finds the latest text sent to a GameRoot method,
 * and called looks for an SDK call by prefix. waitFor polls for work done off the main thread.
 */
package com.garvetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.ft.android.sdk.implement.SDKExternalInterface;
import com.garvetix.api.GardeniaDeviceInfo;
import com.garvetix.api.garvetixConfig;
import com.garvetix.main.GameMainActivity;
import com.garvetix.util.AndroidUrlBase64;
import com.garvetix.util.MD5;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import start.GameStart;

@RunWith(RobolectricTestRunner.class)
public class GameMainActivityTest {
    /**
     * The %s fills gameRoleLevel, so one template gives roles at level 6, 30 or 31.
     */
    static final String ROLE = "{\"serverID\":\"s1\",\"serverName\":\"S1\",\"gameRoleID\":\"r1\",\"gameRoleName\":\"Hero\",\"gameRoleLevel\":\"%s\",\"vipLevel\":\"2\",\"gameRoleBalance\":\"0\",\"partyName\":\"p\"}";
    /**
     * The %s sits just before the closing brace: an empty string leaves the order as is, while
     * text starting with a comma, such as an orderUrl field, adds one more field.
     */
    static final String ORDER = "{\"amount\":\"0.99\",\"count\":\"1\",\"goodsId\":\"gem_60\",\"goodsName\":\"60 gems\",\"identityId\":\"p1\",\"callbackUrl\":\"https://x.example/cb\"%s}";
    private Application app;
    private GameMainActivity activity;

    @Before
    public void start() throws Exception {
        app = GameStart.device();
        UnityPlayer.messages.clear();
        SDKExternalInterface.calls.clear();
        SDKExternalInterface.setAccount(null);
        SDKExternalInterface.initError = null;
        SDKExternalInterface.area = "1";
        activity = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        // message only matches lines addressed to GameRoot, so this name has to be set before any
        // request is made.
        activity.setUnityGameObjectName("GameRoot");
    }

    /**
     * Polls up to 100 times, idling the main looper and sleeping 50 ms between checks, which gives
     * background work about five seconds; the final assert fails the test if the condition never
     * held.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    public static String message(String method) {
        // Searches from the newest message back, so the latest send to a method wins.
        for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
            if (UnityPlayer.messages.get(i).startsWith("GameRoot." + method + " ")) {
                // Each message reads GameRoot.<method> <text>, and "GameRoot." is 9 characters
                // plus one space, hence length plus 10; for onLoginSuccess, 14 + 10 = 24
                // characters are cut off.
                return UnityPlayer.messages.get(i).substring(method.length() + 10);
            }
        }
        // null means nothing reached that method, which several tests assert.
        return null;
    }

    public static boolean called(String prefix) {
        for (String call : SDKExternalInterface.calls) {
            if (call.startsWith(prefix)) return true;
        }
        return false;
    }

    private void signIn() {
        // Setting the account before requestInit makes init also sign in and send onLoginSuccess.
        SDKExternalInterface.setAccount("player1");
        activity.requestInit();
    }

    @Test
    public void startAsksPermissionsAndPlaysTheLogosAway() {
        // The first permission asked for on start is READ_PHONE_STATE, while the logo is still on
        // screen.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNotNull(activity.findViewById(R.id.garvetix_imgLogo));
        // Eleven seconds of looper time lets the logos play out; afterwards the logo view is gone
        // and bShowingLogo is false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(activity.bShowingLogo);
        assertNull(activity.findViewById(R.id.garvetix_imgLogo));
    }

    @Test
    public void initSignsInAndSendsLoginAndIpArea() throws Exception {
        signIn();
        JSONObject login = new JSONObject(message("onLoginSuccess"));
        assertEquals("player1", login.getString("userId"));
        String authData = login.getString("authData");
        // authData is a query string whose sign is an MD5 of the user id joined to a fixed key;
        // tstamp changes with time, so only the start and end are compared.
        assertTrue(authData, authData.startsWith("userId=player1&token=" + login.getString("userToken") + "&sessid=&appId=&channelId=2001&gameKey=lieyanzhetian&sign="
                + MD5.digest("player1pLmNvbTo4MC9nYW1l") + "&game_uin=1001&openid=&tstamp="));
        assertTrue(authData, authData.endsWith("&packageId=com.uu100.dragon.gp&account=&version=&uid=player1&qdcode=1&qdkey=gp"));
        // After login the activity also posts an ipAdress event to Lua.
        assertEquals("ipAdress", new JSONObject(message("OnPostEventToLua")).getString("eventkey"));
        assertTrue(activity.hasSdkInit());
        assertEquals("player1", activity.getUserId_2());
    }

    @Test
    public void failedInitIsTriedAgain() {
        // With initError set, requestInit fails and no init is recorded; clearing it and calling
        // again succeeds, so one failed init does not block a later one.
        SDKExternalInterface.initError = "offline";
        activity.requestInit();
        assertFalse(activity.hasSdkInit());
        SDKExternalInterface.initError = null;
        signIn();
        assertTrue(activity.hasSdkInit());
        assertNotNull(message("onLoginSuccess"));
    }

    @Test
    public void loginWithoutAccountSendsNothing() {
        activity.requestInit();
        activity.requestLogin();
        // With no account, requestInit and requestLogin each lead to one SDKLogin call, two in
        // all, yet no login message is sent and the user id stays empty.
        assertEquals(2, SDKExternalInterface.calls.stream().filter(c -> c.startsWith("SDKLogin")).count());
        assertNull(message("onLoginSuccess"));
        assertEquals("", activity.getUserId_2());
    }

    @Test
    public void logoutTellsUnity() {
        signIn();
        activity.requestLogout();
        // Logout sends an empty JSON object to onLogoutSuccess.
        assertEquals("{}", message("onLogoutSuccess"));
        assertTrue(called("SDKLogout"));
    }

    @Test
    public void payCreatesTheOrderThenHandsItToTheSdk() throws Exception {
        signIn();
        activity.requestPay(String.format(ORDER, ""), String.format(ROLE, "6"));
        // The order is first created on the server off the main thread, so SDKPay only appears
        // later and must be waited for.
        waitFor(() -> called("SDKPay"));
        String pay = SDKExternalInterface.calls.stream().filter(c -> c.startsWith("SDKPay")).findFirst().get();
        // The |-joined extras end in an order number, GO followed by digits, that changes per run;
        // that is why a regex is used.
        assertTrue(pay, pay.matches("SDKPay\\[s1, 1001, player1, gem_60, 1\\|gem_60\\|com.uu100.dragon.gp\\|GO\\d+, 0.99, 1, 60 gems\\]"));
    }

    @Test
    public void payExtraInfoJoinsTheOrderFields() throws Exception {
        // Called without signing in: the extra info comes from the order and role JSON alone.
        String info = activity.getPayExtraInfo(new JSONObject(String.format(ORDER, "")), new JSONObject(String.format(ROLE, "6")));
        // Text fields are URL-safe Base64 encoded, the sign is an MD5 of identityId and amount
        // joined to the fixed key, and the vip level closes the string.
        assertEquals("r1|p1|" + AndroidUrlBase64.encode("Hero") + "|" + AndroidUrlBase64.encode("https://x.example/cb") + "|1|1|lieyanzhetian|s1|0.99|android"
                + GardeniaDeviceInfo.getSystemVer() + "|garvetix|" + MD5.digest("p10.99pLmNvbTo4MC9nYW1l") + "|2001|{vip:2}", info);
    }

    @Test
    public void failedOrBadOrdersReachNoPayment() throws Exception {
        signIn();
        activity.requestPay("{not json", String.format(ROLE, "6"));
        // Neither unparsable order JSON nor an order carrying its own orderUrl reaches SDKPay;
        // settle gives the second request time to finish first.
        activity.requestPay(String.format(ORDER, ",\"orderUrl\":\"http://localhost:8917/sdk/order\""), String.format(ROLE, "6"));
        GameStart.settle();
        assertFalse(called("SDKPay"));
    }

    @Test
    public void roleUpdatesReachTheSdkWithMilestoneEvents() throws Exception {
        signIn();
        // createRole at level 30 gives SDKCreateRole and a level_30 custom event, while the later
        // updates give SDKRoleInfoUpdate and SDKEnterGame.
        activity.requestUpdateRole(String.format(ROLE, "30"), "1", "createRole");
        activity.requestUpdateRole(String.format(ROLE, "31"), "0", "levelup");
        activity.requestUpdateRole(String.format(ROLE, "31"), "0", "enterServer");
        List<String> calls = SDKExternalInterface.calls;
        assertTrue(called("SDKCreateRole[{\"userId\":\"player1\",\"serverId\":\"s1\""));
        assertTrue(called("SDKCustomEvent[level_30, "));
        assertTrue(called("SDKRoleInfoUpdate["));
        assertTrue(called("SDKEnterGame["));
        // No SDKCustomEvent with an empty event name may appear, so a level with no milestone
        // sends none.
        assertEquals(0, calls.stream().filter(c -> c.startsWith("SDKCustomEvent[, ")).count());
    }

    @Test
    public void eventsAreRoutedByName() {
        // customerService maps to SDKService, fanPage to FacebookFanPage and PostDot with a known
        // key to SDKCustomEvent; checkInviteCode and an unknown PostDot key add no call, so
        // exactly three are recorded.
        activity.PostEventToSdk("customerService", "");
        activity.PostEventToSdk("fanPage", "");
        activity.PostEventToSdk("checkInviteCode", "");
        activity.PostEventToSdk("PostDot", "week_card");
        activity.PostEventToSdk("PostDot", "unknown");
        assertEquals("[SDKService[], FacebookFanPage[], SDKCustomEvent[week_card, ]]", SDKExternalInterface.calls.toString());
    }

    @Test
    public void exitDialogCancelsOrExits() {
        // The back key opens the exit dialog instead of finishing, and its negative button leaves
        // the activity running.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // onBackKeyDown logs the back key's code under its tag, and the newest entry is the one
        // checked.
        activity.onBackKeyDown("1001");
        List<ShadowLog.LogItem> keys = ShadowLog.getLogsForTag("keyCode：");
        assertEquals(String.valueOf(KeyEvent.KEYCODE_BACK), keys.get(keys.size() - 1).msg);
        activity.requestExit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the click runs: the SDK's answer, posted after it, would end the process.
        while (!called("SDKExit")) {
            // Each pass runs one queued main-looper task and then checks for SDKExit, so the loop
            // can stop between tasks.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionViewWaitsForAllThreePermissions() {
        // While any of the three permissions is missing, the check button asks for INTERNET first
        // and the view stays; once all are granted, a click removes the view and sends an empty
        // OnPermissionCheckFinish.
        activity.ShowPermissionListView();
        View button = activity.findViewById(R.id.garvetix_btnCheck);
        button.performClick();
        assertNotNull(activity.findViewById(R.id.garvetix_btnCheck));
        assertEquals(Manifest.permission.INTERNET, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        button.performClick();
        assertNull(activity.findViewById(R.id.garvetix_btnCheck));
        assertEquals("", message("OnPermissionCheckFinish"));
    }

    @Test
    public void queriesAnswerFromConfigDeviceAndApp() throws Exception {
        // The area that init reports becomes JWSdk's area id, read as the number 2.
        SDKExternalInterface.area = "2";
        activity.requestInit();
        assertEquals(2, activity.JWSdk.getAreaId());
        assertEquals("http://localhost:8917/order", activity.GetConfigValue("orderURL", ""));
        assertEquals("garvetix", activity.getConfigValue("GroupName"));
        assertEquals("com.uu100.dragon.gp", activity.getConfigValue("packageId"));
        assertEquals("gp", activity.getConfigValue("QD_Key"));
        assertEquals("1", activity.getConfigValue("QD_Code2"));
        // GetUUID returns a fixed name, while GetRealUUID gives the same value on each call.
        assertEquals("NewBeeRobot", activity.GetUUID());
        assertEquals(activity.GetRealUUID(), activity.GetRealUUID());
        assertEquals(80, activity.GetBatteryLevel());
        // The battery level is read from the latest sticky broadcast on each call, so 80 becomes
        // 35 after a new one.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 35));
        assertEquals(35, activity.GetBatteryLevel());
        assertEquals("1.21", activity.GetAppVersion());
        assertEquals("", activity.GetPhoneNumber());
        // The phone number stays empty until READ_PHONE_STATE is granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("123456789", activity.GetPhoneNumber());
        assertEquals(0, activity.callFunc(102));
        activity.CopyTextToClipboard("code");
        assertEquals("code", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        // Robolectric's default screen gives density 1 and 160 dpi.
        assertEquals(1f, GardeniaDeviceInfo.getDensity(), 0f);
        assertEquals(160, GardeniaDeviceInfo.getDensityDpi());
        assertEquals(activity.GetRealUUID(), GardeniaDeviceInfo.getUUid());
        assertEquals("未知运营商", GardeniaDeviceInfo.getCarrier());
    }

    @Test
    public void serverKeysTakeTheServerIndexWhenSeveralServersAre() throws Exception {
        garvetixConfig config = garvetixConfig.instance();
        Field total = garvetixConfig.class.getDeclaredField("serverTotal");
        total.setAccessible(true);
        // serverTotal is private and static, so it is set through reflection; with 3 servers, keys
        // take a server index, and the finally puts 1 back so later tests see one server.
        total.set(null, 3);
        config.SetConfigValue("orderURL2", "second");
        try {
            // Index 2 reads orderURL2; for index 4 and for GroupName, the plain value comes back.
            assertEquals("second", config.GetConfigValue("orderURL", 2, ""));
            assertEquals("http://localhost:8917/order", config.GetConfigValue("orderURL", 4, ""));
            assertEquals("garvetix", config.GetConfigValue("GroupName", 2, ""));
        } finally {
            total.set(null, 1);
        }
    }

    @Test
    public void assetsAreFoundInTheApkOrInTheObb() throws Exception {
        // overseasdk is among the APK's assets, bundle.dat is not.
        assertTrue(activity.CheckFileExistInAsset("overseasdk"));
        assertFalse(activity.CheckFileExistInAsset("bundle.dat"));
        // The OBB is a zip at the expansion-file path under external storage, holding the file
        // under assets/.
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.uu100.dragon.gp/main.21.com.uu100.dragon.gp.obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("assets/bundle.dat"));
            zip.write(1);
        }
        // A new activity is built after the OBB exists, and it finds bundle.dat there.
        GameMainActivity next = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        assertTrue(next.CheckFileExistInAsset("bundle.dat"));
        assertFalse(next.CheckFileExistInAsset("missing.dat"));
    }
}
