/*
 * Connects the game to the invite and share SDKs through static methods whose results arrive later
 * in listener callbacks. getInviteCode fetches the player's invite code and, on success, hands it
 * to shareInviteCode, which opens the system share with the code inserted into a string resource.
 * checkInviteCode submits a code entered by a player and reports the response to Lua as a JSON
 * event. ShareInviteUrl asks the invite SDK to share its URL for a numeric code.
 */
package com.garvetix.sdk;

import android.app.Activity;
import android.util.Log;

import com.ft.android.sdk.Listener.SDKInviteListener;
import com.ft.android.sdk.implement.SDKExternalInterface;
import com.garvetix.R;
import com.garvetix.api.NotifyHelper;
import com.uu.uuinvite.UUSDKInvite;
import com.uu100.share.UUShareSDK;
import com.uu100.share.listener.SDKShareListener;

import org.json.JSONObject;

public class InviteFriend {
    /**
     * Log tag used by the first three methods; ShareInviteUrl logs under its own literal tag
     * instead.
     */
    private static String TAG = "JW_SDK";

    /**
     * 该方法在返回的回调里执行了一次分享，若想在其他页面选择分享可直接调 shareInviteCode() 方法
     * 注意调用shareInviteCode()方法不能传null
     */
    public static void getInviteCode(final Activity activity){
    SDKExternalInterface.getInstance().UUSDKInvite(activity, new SDKInviteListener() {
        @Override
        public void onSuccess(String result) {
            try {
                Log.e(TAG,"getInviteCode Success ");
                JSONObject response = new JSONObject(result);
                // Only returnCode "000" counts as success; optString yields "" for a missing key,
                // so any other or absent code ends here with no share and no callback to the game.
                if(response.optString("returnCode").equals("000")){        //返回数据成功
                    // The code travels in the message field; if it is absent, the share text gets
                    // an empty code rather than failing.
                    String inviteCode = response.optString("message");
                    shareInviteCode(activity, inviteCode);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public void onFail(String result) {
            // A failure is only logged; the game is not told.
            Log.d(TAG, "UUSDKSubmitInviteCode onFail result: "+result);
        }
    });
}

    /**
     * 分享邀请码
     */
    public static void shareInviteCode(final Activity activity,String inviteCode){
        try {
            Log.i(TAG, "====shareInviteCode====");
            JSONObject params = new JSONObject();
            // 分享方式（系统分享=1）
            params.put("shareType", "1");
            String shareContent = activity.getString(R.string.ShareContent);
            String shareUrl = activity.getString(R.string.SDKShareUrl);
            //邀请码内容
            params.put("content", shareContent.replace("UUGAMECODE",inviteCode));
            params.put("shareUrl",shareUrl);
            // The SDK receives the params as a JSON string whose shareType "1" selects the system
            // share; every share outcome is only logged.
            UUShareSDK.getInstance().SDKShareBySystem(activity, params.toString(), new SDKShareListener() {
                @Override
                public void shareSuccess(String result) {
                    Log.d(TAG, "shareSuccess: ");
                }

                @Override
                public void shareCancel() {
                    Log.d(TAG, "shareCancel: ");
                }

                @Override
                public void shareFail(String result) {
                    Log.d(TAG, "shareFail: ");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void checkInviteCode(Activity activity,String inviteCode){
        Log.i(TAG, "===========inviteCode ===  "+inviteCode);
        SDKExternalInterface.getInstance().UUSDKSubmitInviteCode(activity, inviteCode, new SDKInviteListener() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "UUSDKSubmitInviteCode onSuccess result: "+result);
                try {
                    JSONObject response = new JSONObject(result);
                    if(response.optString("returnCode").equals("000")){        //返回数据成功
                        // optJSONObject returns null when data is missing; the optString call on
                        // the next line then throws, the catch swallows it and no event reaches
                        // Lua.
                        JSONObject data = response.optJSONObject("data");
                        String gameId = data.optString("gameId");
                        String roleId = data.optString("roleId");
                        String serverId = data.optString("serverId");
                        String userId = data.optString("userId");
                        String deviceId = data.optString("deviceId");
                        // Defaults to 0 when the field is missing or not a number.
                        int maxInviteCount = data.optInt("maxInviteCount");

                        JSONObject params = new JSONObject();
                        // eventkey names the event so the Lua side can route it; the remaining
                        // fields are copied unchanged from the response data.
                        params.put("eventkey","checkInvitFriend");
                        params.put("gameId",gameId);
                        params.put("roleId",roleId);
                        params.put("serverId",serverId);
                        params.put("userId",userId);
                        params.put("deviceId",deviceId);
                        params.put("maxInviteCount",maxInviteCount);

                        NotifyHelper.OnPostEventToLua(params.toString());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String result) {
                Log.d(TAG, "UUSDKSubmitInviteCode onFail result: "+result);
                // Only a failed call reports back here, with an empty string; a successful call
                // with a non-"000" code sends nothing to the game.
                NotifyHelper.checkInviteCodeSuccess("");
            }
        });

    }

    /**
     * 分享好友邀请码
     * @param activity
     * @param inviteCode
     */
    public static void ShareInviteUrl(Activity activity,final int inviteCode){
        Log.e("JWSDK","share the invited code ================"+inviteCode);
        // The numeric code goes to the SDK as the last argument, and the SDK builds and shares the
        // URL itself; the callbacks only log.
        UUSDKInvite.getInstance().shareInviteUrl(activity, new SDKShareListener() {

            @Override
            public void shareSuccess(String result) {
                Log.e("JWSDK","Share success  ");
            }

            @Override
            public void shareCancel() {
                Log.e("JWSDK","cancel share the invite url ");
            }

            @Override
            public void shareFail(String result) {
            Log.e("JWSDK","fail to share!");
            }

        }, inviteCode);
    }

}
