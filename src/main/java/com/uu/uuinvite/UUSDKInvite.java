/*
 * Singleton front end for invites: init hands deep-link handling to one shared FirebaseLink, and
 * createInviteUrl and createLink ask it to build an invite short link. shareInviteUrl reads the
 * link FirebaseLink stores in mInvitationUrl and passes it to the share channel chosen by
 * shareType. That link is set asynchronously, so sharing only carries a link once link creation
 * has succeeded. The host activity must forward onActivityResult so the share SDK gets its
 * results.
 */
package com.uu.uuinvite;

import static com.uu.uuinvite.config.Constant.FACEBOOK_SHARE;
import static com.uu.uuinvite.config.Constant.LINE_SHARE;
import static com.uu.uuinvite.config.Constant.SYSTEM_SHARE;
import static com.uu.uuinvite.config.Constant.TWITTER;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.uu.uuinvite.firebase.FirebaseLink;
import com.uu.uuinvite.listener.DeepInviteListener;
import com.uu100.share.UUShareSDK;
import com.uu100.share.listener.SDKShareListener;
import com.uu.uuinvite.utils.Utils;

import org.json.JSONObject;

public class UUSDKInvite {

    private static UUSDKInvite mInstance = null;
    FirebaseLink firebaseLink = null;
    private static DeepInviteListener mDeepInviteListener = null;
    String TAG = "UUSDKInvite";


    /**
     * Lazily creates the single instance under the class lock. Its constructor creates the one
     * FirebaseLink that every call here goes through.
     */
    public static synchronized UUSDKInvite getInstance() {
        if (mInstance == null) {
            mInstance = new UUSDKInvite();
        }
        return mInstance;
    }

    private UUSDKInvite() {
        firebaseLink = new FirebaseLink();
    }


    public void init(final Activity context, DeepInviteListener listener) {

        if (firebaseLink != null) {
            firebaseLink.firebaseInit(context, listener);
        }
    }

    public void createInviteUrl(final Context context, final String userId, final String serverId, final String roleId) {
        if (firebaseLink != null) {
            firebaseLink.createInviteUrl(context, userId, serverId, roleId);
        }
    }
    public void shareInviteUrl(Activity context, SDKShareListener sdkShareListener, int shareType) {
        if (firebaseLink == null) {
            if (sdkShareListener != null) {
                sdkShareListener.shareFail("");
            }
            return;
        }
        String shareTitle = context.getString(R.string.invite_share_title);
        String shareContent = context.getString(R.string.invite_pre_content);
        switch (shareType) {
            case SYSTEM_SHARE:
                Log.d(TAG, "shareInviteUrl: ");
                try {
                    String inviteShare = context.getString(R.string.invite_mid_url);
                    String inviteUriPrefix = context.getString(R.string.invite_uriprefix);
                    // The dynamic-link domain prefix is replaced with the invite_mid_url text, so
                    // the shared text points there instead. If no link exists yet, toString
                    // throws, and the catch below reports shareFail.
                    String inviteUrl = firebaseLink.mInvitationUrl.toString().replace(inviteUriPrefix, inviteShare);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("shareType", "1");
                    jsonObject.put("content", shareContent + inviteUrl);
                    String faceBookFirst = Utils.getMetaParam(context,"ShareFirstFacebook");
                    // Boolean.valueOf is true only for "true" in any case; a missing or other
                    // value gives false. The shareUrl is then empty, and the link reaches the
                    // share sheet only inside the content text.
                    boolean facebookFirst = Boolean.valueOf(faceBookFirst);
                    if (facebookFirst) {
                        jsonObject.put("shareUrl", inviteUrl);
                    } else {
                        jsonObject.put("shareUrl", "");
                    }
                    UUShareSDK.getInstance().SDKShareBySystem(context, jsonObject.toString(), sdkShareListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (sdkShareListener != null) {
                        sdkShareListener.shareFail("");
                    }
                }
                break;
            case FACEBOOK_SHARE:
                // Facebook gets the text plus the rewritten link. With no link yet, nothing is
                // shared and the listener is not called.
                if (firebaseLink.mInvitationUrl != null) {
                    String inviteShare = context.getString(R.string.invite_mid_url);
                    String inviteUriPrefix = context.getString(R.string.invite_uriprefix);
                    String inviteUrl = firebaseLink.mInvitationUrl.toString().replace(inviteUriPrefix, inviteShare);
                    UUShareSDK.getInstance().FBShareContentURL(context, shareContent + inviteUrl, inviteUrl, sdkShareListener);
                }
                break;
            case LINE_SHARE:
                if (firebaseLink.mInvitationUrl != null){
                    // Line and Twitter receive the raw short link, not the rewritten one.
                    UUShareSDK.getInstance().shareToLine(context, firebaseLink.mInvitationUrl.toString(), shareTitle, shareContent, sdkShareListener);
                     }
                break;
            case TWITTER:
                if (firebaseLink.mInvitationUrl != null){
                    UUShareSDK.getInstance().shareToTwitter(context, firebaseLink.mInvitationUrl.toString(), shareTitle, shareContent, sdkShareListener);
                }
                break;
            // An unknown shareType does nothing and leaves the listener uncalled.
            default:
                break;
        }
    }

    public void createLink(Context context, String inviteCode) {
        if (firebaseLink != null) {
            firebaseLink.createLink(context, inviteCode);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UUShareSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
