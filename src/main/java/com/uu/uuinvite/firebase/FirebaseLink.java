/*
 * Connects the server's invite endpoints to Firebase Dynamic Links. firebaseInit reads the dynamic
 * link the app was opened with and keeps its inviteCode. createInviteUrl stores the user, server
 * and role, asks invite/create for this player's code, and createLink turns that code into a short
 * link held in mInvitationUrl. The received invite code is posted to invite/input once both it and
 * a server and role are known, so whichever of firebaseInit or createInviteUrl completes the set
 * triggers the submit. Results of that submit go to a listener held in a static field.
 */
package com.uu.uuinvite.firebase;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.uu.okhttp.CommonOkHttpClient;
import com.uu.okhttp.listener.DisposeDataHandle;
import com.uu.okhttp.listener.DisposeDataListener;
import com.uu.okhttp.request.CommonRequest;
import com.uu.okhttp.request.RequestParams;
import com.uu.uuinvite.R;
import com.uu.uuinvite.listener.DeepInviteListener;
import com.uu.uuinvite.utils.DeviceInfo;
import com.uu.uuinvite.utils.MD5;
import com.uu.uuinvite.utils.Utils;

import org.json.JSONObject;

public class FirebaseLink {

    /**
     * Static, so the listener most recently passed to firebaseInit on any instance receives submit
     * results.
     */
    private static DeepInviteListener mDeepInviteListener = null;

    /**
     * Public and written only by the createLink success callback; UUSDKInvite reads it when
     * sharing. It stays null until a short link has been built.
     */
    public Uri mInvitationUrl = null;
    private String mUserId = null;
    private String mRoleId = null;
    private String mServerId = null;
    /**
     * Filled from the opening deep link. It may become null if the link has no inviteCode, and
     * TextUtils.isEmpty treats null and "" alike.
     */
    private String mInviteCode = "";
    // Retries of the invite create request so far; it is retried three times at most.
    private int mRetryCount = 0;
    String TAG = "UUSDKInvite";

    public void firebaseInit(Activity activity, DeepInviteListener listener) {
        Log.d(TAG, "init: ");
        try {
            mDeepInviteListener = listener;
            // Firebase is initialized on the application context before FirebaseDynamicLinks is
            // used.
            FirebaseApp.initializeApp(activity.getApplicationContext());

            // The listeners are scoped to the activity, so results arriving after it stops are not
            // delivered.
            FirebaseDynamicLinks.getInstance().getDynamicLink(activity.getIntent()).addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                @Override
                public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                    // A null result means the app was not opened through a dynamic link.
                    if (pendingDynamicLinkData == null) {
                        Log.d(TAG, "getDynamicLinkUrl deepLink is null");
                        return;
                    }

                    Uri deepLink = pendingDynamicLinkData.getLink();
                    Log.d(TAG, "getDynamicLinkUrl deepLink: " + deepLink.toString());
                    mInviteCode = deepLink.getQueryParameter("inviteCode");
                    // The invite code is submitted here only if createInviteUrl has already stored
                    // a server and role; otherwise createInviteUrl submits it later. The user id
                    // is not checked.
                    if (!TextUtils.isEmpty(mRoleId)
                            && !TextUtils.isEmpty(mServerId)
                            && !TextUtils.isEmpty(mInviteCode)) {
                        submitInviteCode(activity, mUserId, mServerId, mRoleId, mInviteCode);
                    }
                }
            }).addOnFailureListener(activity, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.w(TAG, "getDynamicLink:onFailure", e);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createInviteUrl(final Context context, final String userId, final String serverId, final String roleId) {
        Log.d(TAG, "createInviteUrl: ");
        try {
            mUserId = userId;
            mServerId = serverId;
            mRoleId = roleId;
            String createInviteUrl = Utils.getPropertiesParameter(context, "SDK_INVITE");
            String gameId = Utils.getMetaParam(context, "UUGameId");
            RequestParams requestParams = new RequestParams();
            requestParams.put("gameId", gameId);
            String channelId = Utils.getMetaParam(context, "UUChannelId");
            requestParams.put("channelId", channelId);
            requestParams.put("userId", userId);
            requestParams.put("serverId", serverId);
            requestParams.put("roleId", roleId);
            DeviceInfo deviceInfo = new DeviceInfo();
            requestParams.put("deviceId", deviceInfo.getDeviceUniqueId(context));
            // The signing key joins the ids and a fixed suffix. For example, game 1, channel 2,
            // server 3, user 4 and role 5 give "12345,,uuclient", which is then MD5-hashed.
            String key = gameId + channelId + serverId + userId + roleId + ",," + "uuclient";
            requestParams.put("key", MD5.getMD5(key));
            // The endpoint path is appended directly to the configured base, so that base must end
            // with a slash.
            CommonOkHttpClient.post(CommonRequest.createPostRequest(createInviteUrl + "uuwidget/invite/create", requestParams), new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    Log.d(TAG, "onSuccess init: " + responseObj);
                    // Any response resets the counter, so a later call gets the full retry budget
                    // again.
                    mRetryCount = 0;
                    if (responseObj == null) {
                        return;
                    }
                    JSONObject json = null;
                    try {
                        json = new JSONObject(responseObj.toString());
                        if (json.optString("returnCode").equals("000")) {
                            // The new invite code is taken from the message field, not from data.
                            String invite_code = json.optString("message");
                            createLink(context, invite_code);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Object responseObj) {
                    // The fourth consecutive failure pushes the counter past 3 and gives up
                    // silently; no listener is told.
                    if (++mRetryCount > 3) {
                        mRetryCount = 0;
                        return;
                    }
                    Handler handler = new Handler(Looper.getMainLooper());   // 获取控制权跑到主线程
                    handler.postDelayed(new Runnable() {    //延迟1秒
                        public void run() {
                            // The retry re-runs the whole method, which stores the same user,
                            // server and role again.
                            createInviteUrl(context, userId, serverId, roleId);
                        }
                    }, 1000);
                }
            }));

            // A retry does not submit the invite code again.
            if (mRetryCount == 0 && !TextUtils.isEmpty(mRoleId) && !TextUtils.isEmpty(mServerId) && !TextUtils.isEmpty(mInviteCode)) {
                submitInviteCode(context, mUserId, mServerId, mRoleId, mInviteCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors while building the request share the same counter and 1-second retry as
            // network failures.
            if (++mRetryCount > 3) {
                mRetryCount = 0;
                return;
            }
            Handler handler = new Handler(Looper.getMainLooper());   // 获取控制权跑到主线程
            handler.postDelayed(new Runnable() {    //延迟1秒
                public void run() {
                    createInviteUrl(context, userId, serverId, roleId);
                }
            }, 1000);
        }
    }

    public void createLink(Context context, String inviteCode) {
        try {
            Log.d(TAG, "createLink: ");
            // The code is appended to the invite_url string as-is, so "ab12" becomes the last
            // characters of the link target.
            String invite_url = context.getString(R.string.invite_url) + inviteCode;
            String invite_uriprefix = context.getString(R.string.invite_uriprefix);
            String invite_android_package = context.getString(R.string.invite_android_package);
            String invite_ios_package = context.getString(R.string.invite_ios_package);
            // A non-numeric version resource throws here, and the catch below skips link creation.
            int invite_android_version = Integer.parseInt(context.getString(R.string.invite_android_version));
            String content = context.getString(R.string.invite_share_content);
            String invite_ios_appid = context.getString(R.string.invite_ios_appid);
            String invite_ios_version = context.getString(R.string.invite_ios_version);
            String invite_share_image = context.getString(R.string.image_url);
            String invite_share_title = context.getString(R.string.invite_share_title);

            DynamicLink.SocialMetaTagParameters socialMetaTagParameters = new DynamicLink.SocialMetaTagParameters.Builder()
                    .setTitle(invite_share_title)
                    .setDescription(content)
                    .setImageUrl(Uri.parse(invite_share_image))
                    .build();
            // The short link is built asynchronously and only success is handled. A failure leaves
            // mInvitationUrl with its earlier value, which is null on first use.
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse(invite_url))
                    .setDomainUriPrefix(invite_uriprefix)
                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder(invite_android_package)
                            .setMinimumVersion(invite_android_version)
                            .build())
                    .setSocialMetaTagParameters(socialMetaTagParameters)
                    .setIosParameters(new DynamicLink.IosParameters.Builder(invite_ios_package)
                            .setAppStoreId(invite_ios_appid)
                            .setMinimumVersion(invite_ios_version)
                            .build())
                    .buildShortDynamicLink()
                    .addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                        @Override
                        public void onSuccess(ShortDynamicLink shortDynamicLink) {
                            // Each success replaces the stored link, so the most recently built
                            // link is the one shared.
                            mInvitationUrl = shortDynamicLink.getShortLink();
                            if (mInvitationUrl != null) {
                                Log.d(TAG, "createLink mInvitationUrl:" + mInvitationUrl.toString());
                            } else {
                                Log.d(TAG, "createLink mInvitationUrl is null");
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the received invite code with device and OS details to invite/input and reports the
     * outcome to the static listener.
     */
    private void submitInviteCode(final Context context, String userId, String serverId, String roleId, String inviteCode) {
        Log.d(TAG, "submitInviteCode: ");
        try {
            String submitCodeUrl = Utils.getPropertiesParameter(context, "SDK_INVITE");
            String gameId = Utils.getMetaParam(context, "UUGameId");
            RequestParams params = new RequestParams();
            params.put("gameId", gameId);
            String channelId = Utils.getMetaParam(context, "UUChannelId");
            params.put("channelId", channelId);
            params.put("userId", userId);
            params.put("serverId", serverId);
            params.put("roleId", roleId);
            DeviceInfo deviceInfo = new DeviceInfo();
            String deviceId = deviceInfo.getDeviceUniqueId(context);
            Log.d(TAG, "submitInviteCode deviceId: " + deviceId);
            params.put("deviceId", deviceId);
            params.put("inviteCode", inviteCode);
            params.put("phoneModel", Build.MODEL);
            params.put("osType", "android");
            params.put("osVersion", Build.VERSION.SDK_INT);
            // The key is built as in createInviteUrl; the invite code and device fields are not
            // part of it.
            String key = gameId + channelId + serverId + userId + roleId + ",," + "uuclient";
            params.put("key", MD5.getMD5(key));
            Log.d(TAG, "submitInviteCode requestParams:" + params);
            CommonOkHttpClient.post(CommonRequest.createPostRequest(submitCodeUrl + "uuwidget/invite/input", params), new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    Log.d(TAG, "submitInviteCode:" + responseObj);
                    // A non-null response is passed on as raw text without checking returnCode, so
                    // the listener must parse it.
                    if (responseObj == null) {
                        if (mDeepInviteListener != null) {
                            mDeepInviteListener.onFail("");
                        }
                        return;
                    }
                    if (mDeepInviteListener != null) {
                        mDeepInviteListener.onSuccess(responseObj.toString());
                    }
                }

                @Override
                public void onFailure(Object responseObj) {
                    // A null failure payload is reported as an empty message, and any other
                    // payload as its text.
                    if (responseObj == null) {
                        if (mDeepInviteListener != null) {
                            mDeepInviteListener.onFail("");
                        }
                    } else if (mDeepInviteListener != null) {
                        mDeepInviteListener.onFail(responseObj.toString());
                    }
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
            if (mDeepInviteListener != null) {
                mDeepInviteListener.onFail("");
            }
        }
    }
}
