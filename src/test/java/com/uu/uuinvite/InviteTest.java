/*
 * Tests the invite, share, community and device-id code reached from GameMainActivity under
 * Robolectric. enterServer is the common path: it launches a fresh activity, optionally through a
 * deep link, signs a user in and sends an enterServer role update, which makes UUSDKInvite build
 * an invitation link. inviteCode reads the code back out of that link's nested link parameter.
 * Before each test the device is prepared and the recorded Unity messages, SDK calls and shares
 * are emptied. The default locale is saved and restored after each test, since one test changes
 * it.
 */
package com.uu.uuinvite;

import static com.garvetix.GameMainActivityTest.called;
import static com.garvetix.GameMainActivityTest.message;
import static com.garvetix.GameMainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ft.android.sdk.implement.SDKExternalInterface;
import com.garvetix.main.GameMainActivity;
import com.garvetix.sdk.InviteFriend;
import com.unity3d.player.UnityPlayer;
import com.uu.community.CommunityCallback;
import com.uu.community.CommunityHttpRequset;
import com.uu.uuinvite.firebase.FirebaseLink;
import com.uu.uuinvite.firebase.UUDeepLinkActivity;
import com.uu.uuinvite.utils.DeviceInfo;
import com.uu100.share.UUShareSDK;
import com.uu100.share.listener.SDKShareListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.GameServer;
import start.GameStart;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    /**
     * The %s fills gameRoleID, so each user enters the server with its own role.
     */
    static final String ROLE = "{\"serverID\":\"s1\",\"serverName\":\"S1\",\"gameRoleID\":\"%s\",\"gameRoleName\":\"Hero\",\"gameRoleLevel\":\"1\",\"vipLevel\":\"0\",\"gameRoleBalance\":\"0\",\"partyName\":\"p\"}";
    /**
     * Captured when the test instance is made, before the test body runs, so restoreLocale can put
     * it back.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void start() throws Exception {
        GameStart.device();
        UnityPlayer.messages.clear();
        SDKExternalInterface.calls.clear();
        UUShareSDK.shares.clear();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static GameMainActivity enterServer(String user, String role, String link) throws Exception {
        // A null link starts the activity as the launcher would; otherwise a VIEW intent carries
        // the link, as a deep link does.
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        GameMainActivity activity = Robolectric.buildActivity(GameMainActivity.class, intent).setup().get();
        activity.setUnityGameObjectName("GameRoot");
        SDKExternalInterface.setAccount(user);
        activity.requestInit();
        activity.requestUpdateRole(String.format(ROLE, role), "0", "enterServer");
        // settle lets the background link and invite requests answer before the activity is
        // returned.
        GameStart.settle();
        return activity;
    }

    private static String inviteCode() {
        Uri link = UUSDKInvite.getInstance().firebaseLink.mInvitationUrl;
        // The invitation url holds the invite url, encoded, in its link parameter; the code is
        // that inner url's inviteCode parameter.
        return Uri.parse(link.getQueryParameter("link")).getQueryParameter("inviteCode");
    }

    @Test
    public void enteringAServerMakesTheInviteLinkAndADeepLinkCodeReachesLua() throws Exception {
        // UUSDKInvite is a single shared instance; clearing the url makes enterServer build a new
        // one rather than reuse one from an earlier test.
        UUSDKInvite.getInstance().firebaseLink.mInvitationUrl = null;
        enterServer("inviter", "r1", null);
        String code = inviteCode();
        assertEquals(8, code.length());
        // Built the same way as the invitation url, with the invite url encoded into the link
        // parameter, so the invitee's activity can read the code.
        String link = "https://garvetix.example/link?link=" + Uri.encode("https://garvetix.example/invite?inviteCode=" + code);
        enterServer("invitee", "r2", link);
        // The invitee's code is resolved to the inviter's user and role and sent to Lua as
        // checkInvitFriend, with a cap of 10 invites.
        JSONObject event = new JSONObject(message("OnPostEventToLua"));
        assertEquals("checkInvitFriend", event.getString("eventkey"));
        assertEquals("inviter", event.getString("userId"));
        assertEquals("r1", event.getString("roleId"));
        assertEquals(10, event.getInt("maxInviteCount"));
        UnityPlayer.messages.clear();
        // An unknown code gives no checkInvitFriend event, so the latest Lua event is the ipAdress
        // one from login.
        enterServer("invitee", "r2", link.replace(code, "UNKNOWN1"));
        assertTrue(message("OnPostEventToLua").contains("ipAdress"));
    }

    /**
     * Counts this tag's log lines that start with the given text.
     */
    private static long logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.startsWith(message)).count();
    }

    @Test
    public void withTheServerDownTheInviteIsTriedFourTimesAndTheCodeSubmittedOnceAndReportedFailed() throws Exception {
        // A fresh FirebaseLink has no url yet, and with the server stopped, every request to it
        // fails.
        UUSDKInvite.getInstance().firebaseLink = new FirebaseLink();
        GameServer.stop();
        try {
            enterServer("invitee", "r5", "https://garvetix.example/link?link=" + Uri.encode("https://garvetix.example/invite?inviteCode=CODE1234"));
            // 40 rounds of 200 ms looper time, with 50 ms real sleeps, give the retries eight
            // seconds of clock.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(50);
            }
        } finally {
            // Restarted in finally so later tests find the server up even if this one throws.
            GameServer.start();
        }
        // The invite url is tried four times, the deep-link code is submitted once, and one failed
        // invite is logged.
        assertEquals(4, logged("UUSDKInvite", "createInviteUrl: "));
        assertEquals(1, logged("UUSDKInvite", "submitInviteCode: "));
        assertEquals(1, logged("JWSDK", "SDK Invited fail"));
    }

    @Test
    public void theInviteLinkIsSharedByEachWayAndNotBeforeItExists() throws Exception {
        UUSDKInvite.getInstance().firebaseLink.mInvitationUrl = null;
        GameMainActivity activity = enterServer("sharer", "r3", null);
        // default goes through the system share, which also starts a chooser, and fb goes to
        // facebook; each carries the message followed by the share url twice.
        activity.PostEventToSdk("shareInviteCode", "default");
        activity.PostEventToSdk("shareInviteCode", "fb");
        String shared = "https://garvetix.example/share?link=" + Uri.encode("https://garvetix.example/invite?inviteCode=" + inviteCode());
        assertEquals("system Join me in the game: " + shared + " " + shared, UUShareSDK.shares.get(0));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("facebook Join me in the game: " + shared + " " + shared, UUShareSDK.shares.get(1));
        SDKShareListener listener = new SDKShareListener() {
            public void shareSuccess(String result) {}
            public void shareCancel() {}
            public void shareFail(String result) {}
        };
        // Ways 2 and 3 share to line and twitter with a title and the raw invitation url.
        UUSDKInvite.getInstance().shareInviteUrl(activity, listener, 2);
        UUSDKInvite.getInstance().shareInviteUrl(activity, listener, 3);
        String raw = UUSDKInvite.getInstance().firebaseLink.mInvitationUrl.toString();
        assertEquals("line Invite friends Join me in the game:  " + raw, UUShareSDK.shares.get(2));
        assertEquals("twitter Invite friends Join me in the game:  " + raw, UUShareSDK.shares.get(3));
        // With no invitation url, none of the four ways shares, so the count stays at the four
        // from before.
        UUSDKInvite.getInstance().firebaseLink.mInvitationUrl = null;
        for (int way = 0; way < 4; way++) {
            UUSDKInvite.getInstance().shareInviteUrl(activity, listener, way);
        }
        assertEquals(4, UUShareSDK.shares.size());
    }

    @Test
    public void sdkInviteCodesAreSharedAndOnlyIssuedOnesAccepted() throws Exception {
        GameMainActivity activity = enterServer("friend", "r4", null);
        // getInviteCode shares a message with an issued code and a download link; the code is cut
        // from between "code " and the link.
        InviteFriend.getInviteCode(activity);
        String share = UUShareSDK.shares.get(0);
        String code = share.substring(share.lastIndexOf("code ") + 5, share.indexOf(" https://"));
        assertEquals("system Join me in the game with my invite code " + code + " https://garvetix.example/download", share);
        UnityPlayer.messages.clear();
        // A code never issued sends nothing to Unity; the issued one sends checkInvitFriend for
        // the user who shared it.
        InviteFriend.checkInviteCode(activity, "WRONG");
        assertEquals(0, UnityPlayer.messages.size());
        InviteFriend.checkInviteCode(activity, code);
        JSONObject event = new JSONObject(message("OnPostEventToLua"));
        assertEquals("checkInvitFriend", event.getString("eventkey"));
        assertEquals("friend", event.getString("userId"));
    }

    /**
     * Asks for one server's community info and waits, through waitFor, for either callback; a
     * failure is recorded as "fail".
     */
    private static List<String> community(String serverId) throws Exception {
        List<String> results = new ArrayList<>();
        CommunityHttpRequset.getCommunityInfo(RuntimeEnvironment.getApplication(), serverId, new CommunityCallback() {
            public void onSuccess(String data) { results.add(data); }
            public void onFail() { results.add("fail"); }
        });
        waitFor(() -> !results.isEmpty());
        return results;
    }

    @Test
    public void communityInfoIsAskedInTheDevicesScriptAndSaved() throws Exception {
        // The lang parameter follows the default locale: Taiwan gives zh-Hant, China zh-Hans and
        // France plain fr; the answer is also saved in uu_forum under communityInfo.
        Locale.setDefault(Locale.TAIWAN);
        String data = community("s1").get(0);
        assertEquals("http://localhost:8917/community/1001/s1?lang=zh-Hant", new JSONObject(data).getString("url"));
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(data, app.getSharedPreferences("uu_forum", Context.MODE_PRIVATE).getString("communityInfo", null));
        Locale.setDefault(Locale.CHINA);
        assertTrue(community("s1").get(0).endsWith("lang=zh-Hans\"}"));
        Locale.setDefault(Locale.FRANCE);
        assertTrue(community("s1").get(0).endsWith("lang=fr\"}"));
        // An empty server id makes the request fail.
        assertEquals("fail", community("").get(0));
    }

    @Test
    public void deepLinkActivityOpens() {
        // setup runs the deep-link activity through resume, and it does not finish itself.
        Activity activity = Robolectric.buildActivity(UUDeepLinkActivity.class).setup().get();
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void deviceIdIsStableUpperCaseMd5() {
        Context app = RuntimeEnvironment.getApplication();
        String id = new DeviceInfo().getDeviceUniqueId(app);
        // The id is 32 upper-case hex digits, the shape of an MD5 digest, and two separate
        // DeviceInfo objects give the same id.
        assertTrue(id, id.matches("[0-9A-F]{32}"));
        assertEquals(id, new DeviceInfo().getDeviceUniqueId(app));
    }
}
