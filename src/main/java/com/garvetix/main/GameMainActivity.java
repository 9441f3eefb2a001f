/*
 * Hosts the Unity player and connects it to the JWSdk channel SDK. Every lifecycle callback is
 * passed on to the JWSdk instance, and the public methods act as the bridge API for login,
 * payment, config lookups, device queries and permission checks. On create, up to three logo
 * drawables fade out one after another in an overlay inside the Unity frame; showView and hideView
 * track that overlay in mCurrentView. Payment runs requestPay → createOrder → getPayExtraInfo,
 * which builds a signed pipe-delimited string, posts it with CreateOrderUtils and, on success,
 * passes the returned order id to JWSdk.pay. Results go back to Unity through UnitySendMessage on
 * the object name stored by setUnityGameObjectName.
 */
package com.garvetix.main;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.garvetix.R;
import com.garvetix.api.CreateOrderUtils;
import com.garvetix.api.EventArgs;
import com.garvetix.api.GardeniaDeviceInfo;
import com.garvetix.api.GardeniaHelper;
import com.garvetix.api.NotifyHelper;
import com.garvetix.api.ParamKey;
import com.garvetix.api.garvetixConfig;
import com.garvetix.sdk.JWSdk;
import com.garvetix.sdk.JWSdkUser;
import com.garvetix.util.AndroidUrlBase64;
import com.garvetix.util.BaseNameValuePair;
import com.garvetix.util.DeviceUUID;
import com.garvetix.util.MD5;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class GameMainActivity extends UnityPlayerActivity{

    /**
     * Points at the Unity player view from the base class. It is assigned in onCreate after
     * super.onCreate has created mUnityPlayer, and overlays such as the logo view are added to it.
     */
    public UnityPlayer mFrameLayout;

    /**
     * The one SDK instance that receives every lifecycle callback and every request forwarded from
     * this activity.
     */
    public JWSdk JWSdk = new JWSdk();

    /**
     * Target object for UnitySendMessage calls. It stays null until setUnityGameObjectName runs.
     */
    private String GAMEOBJECTNAME = null;

    /**
     * Last sticky battery intent. It is read in onCreate and re-read on every GetBatteryLevel
     * call.
     */
    private Intent intent = null;

    /**
     * Holds whatever SetQDCode last received.
     */
    private String myQDCode = "";

    /**
     * The overlay currently added by showView. The next showView replaces it, and hideView clears
     * it only when the same view is hidden.
     */
    private View mCurrentView = null;
    private View mLogoView = null;
    /**
     * Created while the activity is constructed on the main thread, so delayed runnables posted
     * here run on the UI thread and may touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * Node of a singly linked list that gives the logo play order. A node with a null child marks
     * the end, and its logoId is never shown.
     */
    public class LogoHander
    {
        public LogoHander getChild() {
            return child;
        }

        public int getLogoId() {
            return logoId;
        }

        private LogoHander child;
        private int logoId;

        public void setChild(final LogoHander child, final int logoId) {
            this.child = child;
            this.logoId = logoId;
        }
    };

    /**
     * Builds a node and links it in one call, so the chain can be assembled from the tail to the
     * head.
     */
    private LogoHander newLogoHander(final LogoHander child, final int logoId)
    {
        final LogoHander hander = new LogoHander();
        hander.setChild(child, logoId);
        return hander;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GameApplication.setApplicationInstance(getApplication());
        GardeniaDeviceInfo.init(this);
        GardeniaHelper.init(this);
        NotifyHelper.init(this);

        super.onCreate(savedInstanceState);
        JWSdk.onCreate(this, savedInstanceState);
        mFrameLayout = mUnityPlayer;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        showLogoView();

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for ACTION_BATTERY_CHANGED only returns the current sticky
        // intent, so no listener is left registered.
        intent = getApplicationContext().registerReceiver(null,ifilter);//获得电池电量

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        JWSdk.onDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JWSdk.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JWSdk.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        JWSdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onResume();
        super.onWindowFocusChanged(true);
        super.onRestart();
        JWSdk.onRestart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        JWSdk.onStop(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JWSdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JWSdk.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Concatenates identityId, amount and a fixed suffix, then returns the MD5 digest. For
     * example, identityId "1001" and amount "6" give the digest of "10016" followed by the suffix.
     * A missing value is formatted as the text "null" by String.format.
     */
    public String createMD5(final EventArgs eventArgs) {
        final String amount = eventArgs.getEventData("amount");
        final String identityId = eventArgs.getEventData("identityId");
        final String sOutTradeNo = String.format("%s%s%s",identityId , amount, "pLmNvbTo4MC9nYW1l");
        return MD5.digest(sOutTradeNo);
    }

    /**
     * Keeps at most one overlay tracked. The previous view is removed first, and a view that
     * already has a parent is detached before being re-added, so showing the same view twice puts
     * it back on top without an IllegalStateException.
     */
    public void showView(View view) {
        if(mCurrentView != null) {
            mFrameLayout.removeView(mCurrentView);
        }
        view.setVisibility(View.VISIBLE);
        if(view.getParent() != null) {
            mFrameLayout.removeView(view);
        }
        mFrameLayout.addView(view);
        mCurrentView = view;
    }

    /**
     * Null is ignored. mCurrentView is cleared only when it is this view, so hiding some other
     * view leaves the tracked overlay alone.
     */
    public void hideView(View view) {
        if(view!=null) {
            if(mCurrentView == view) {
                mCurrentView = null;
            }
            view.setVisibility(View.GONE);
            mFrameLayout.removeView(view);
            mFrameLayout.requestLayout();
        }
    }


    /**
     * Builds a "name=value&name=value" string in list order, with no URL encoding. The sign
     * defaults to an MD5 of userId plus the fixed suffix and is replaced by the SDK's own sign
     * when that is non-empty. When Is_showSdkLogin is "true", the sign becomes the fixed test
     * value and a userName entry is placed first.
     */
    public String createAuthData(JWSdkUser jwSdkUser) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        String sign = MD5.digest(jwSdkUser.getUserId() + "pLmNvbTo4MC9nYW1l");

        if(jwSdkUser.getSign() != null && !jwSdkUser.getSign().equals("")){
            sign = jwSdkUser.getSign();
        }
        String Is_showSdkLogin = GetConfigValue("Is_showSdkLogin","false");
        if(Is_showSdkLogin.equals("true"))
        {
            //测试模式
            jwSdkUser.getTimeStamp();
            params.add(new BaseNameValuePair("userName" , jwSdkUser.getUserId()));
            sign = "NEWBEE-PROGRAM-TESTUSER";
        }

        params.add(new BaseNameValuePair(ParamKey.LOGIN_UID, jwSdkUser.getUserId()));
        params.add(new BaseNameValuePair(ParamKey.LOGIN_TOKEN, jwSdkUser.getToken()));
        params.add(new BaseNameValuePair(ParamKey.LOGIN_SESSIONID, jwSdkUser.getSessionId()));
        params.add(new BaseNameValuePair(ParamKey.LOGIN_APPID, jwSdkUser.getAppId()));
        params.add(new BaseNameValuePair(ParamKey.LOGIN_CHANNELID, jwSdkUser.getChannelId()));
        params.add(new BaseNameValuePair(ParamKey.LOGIN_GAMEKEY, "lieyanzhetian"));
        params.add(new BaseNameValuePair(ParamKey.LOGIN_SIGN, sign));
        params.add(new BaseNameValuePair(ParamKey.LOGIN_GAME_UIN, jwSdkUser.getGameUin()));
        params.add(new BaseNameValuePair(ParamKey.LOGIN_GAME_OPENID, jwSdkUser.getOpenId()));
        params.add(new BaseNameValuePair(ParamKey.LOGIN_TIMESTAMP, jwSdkUser.getTimeStamp()));
        params.add(new BaseNameValuePair(ParamKey.LOGIN_USERTYPE, jwSdkUser.getUserType()));
        params.add(new BaseNameValuePair(ParamKey.LOGIN_PACKAGEID, getPackageName()));
        params.add(new BaseNameValuePair(ParamKey.LOGIN_ACCOUNT, jwSdkUser.getAccount()));
        params.add(new BaseNameValuePair(ParamKey.LOGIN_VERSION, jwSdkUser.getVersion()));
        params.add(new BaseNameValuePair("uid", jwSdkUser.getUserId()));
        params.add(new BaseNameValuePair(ParamKey.LOGIN_QDCODE, jwSdkUser.getQdcode()));
        params.add(new BaseNameValuePair(ParamKey.LOGIN_QDKEY, jwSdkUser.getQdkey()));

        String bridgeAuthStr = "";

        //将参数拼接成最终字符串
        for (int i = 0; i < params.size(); i++) {
            // Puts the separator only between entries, so two pairs a=1 and b=2 become "a=1&b=2"
            // with no leading '&'.
            if(bridgeAuthStr.length() != 0){
                bridgeAuthStr += "&";
            }
            bridgeAuthStr+=params.get(i).getName();
            bridgeAuthStr+="=";
            bridgeAuthStr+=params.get(i).getValue();
        }
        Log.d("SDK" , "----createAuthData in SDK");


        return bridgeAuthStr;
    }

    /**
     * Request code passed to requestPermissions. It arrives again as requestCode in
     * onRequestPermissionsResult.
     */
    public final int XXPERMISSIONCODE = 0;
    /**
     * True from the moment the logo chain starts playing until finishShowLogo runs.
     */
    public boolean bShowingLogo = false;
    public boolean bOnLogin = false;

    /**
     * getIdentifier returns 0 for a missing drawable. When all three logos are missing, no overlay
     * is shown and bShowingLogo stays false. Otherwise the first image is shown at once, and after
     * 200 ms the chain logo → logo2 → logo3 → end starts fading.
     */
    private void showLogoView() {
        final int imgLogoId = this.getBaseContext().getResources().getIdentifier("gardenia_logo", "drawable", getPackageName());
        final int logoId2 = this.getBaseContext().getResources().getIdentifier("gardenia_logo2", "drawable", getPackageName());
        final int logoId3 = this.getBaseContext().getResources().getIdentifier("gardenia_logo3", "drawable", getPackageName());
        this.getBaseContext().getResources().getIdentifier("garvetix_imgLogo", "id", getPackageName());
        this.getBaseContext().getResources().getIdentifier("garvetix_logo_view", "layout", getPackageName());
        if(imgLogoId == 0 && logoId2 == 0 && logoId3 == 0)
        {
            return;
        }
        mLogoView = getLayoutInflater().inflate(R.layout.garvetix_logo_view, null);
        final ImageView imgLogo = mLogoView.findViewById(R.id.garvetix_imgLogo);
        imgLogo.setImageResource(imgLogoId);
        showView(mLogoView);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // 依次播放 logo、logo2、logo3，末尾为空节点
                final LogoHander endHander = newLogoHander(null, 0);
                final LogoHander logo3Hander = newLogoHander(endHander, logoId3);
                final LogoHander logo2Hander = newLogoHander(logo3Hander, logoId2);
                final LogoHander logoHander = newLogoHander(logo2Hander, imgLogoId);
                bShowingLogo = true;
                // Each logo is displayed for durationTime + 300 ms. With 3000 passed here, three
                // present logos take 3 × 3300 = 9900 ms after the 200 ms delay.
                playLogo(imgLogo,3000,logoHander);
            }
        }, 200);
    }

    /**
     * Walks the list recursively through animation callbacks. A node with a drawable and a
     * successor sets the image, fades it from 1 to 0, and moves on when the fade ends. A node with
     * id 0 but a successor is skipped at once. Reaching the end node removes the overlay.
     */
    private void playLogo(final ImageView imgLogo, final long durationTime, final LogoHander logoHander) {
        if(logoHander.getChild()!=null && logoHander.getLogoId()>0)
        {
            imgLogo.setImageResource(logoHander.getLogoId());
            Animation mHideAnimation = new AlphaAnimation(1f, 0f);
            mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    playLogo(imgLogo, durationTime, logoHander.getChild());
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }

            });
            mHideAnimation.setDuration(durationTime + 300);
            imgLogo.startAnimation(mHideAnimation);
        }else if(logoHander.getChild()!=null){
            // A missing logo is skipped and the next one plays.
            playLogo(imgLogo, durationTime, logoHander.getChild());
        }else{
            finishShowLogo();
        }
    }

    /**
     * Clears the flag and removes the overlay. This is the only place the logo view is hidden.
     */
    private void finishShowLogo(){
        bShowingLogo = false;
        hideView(mLogoView);
    }

    /**
     * Stored locally for the permission callback's UnitySendMessage and also handed to
     * NotifyHelper, so both send to the same Unity object.
     */
    public void setUnityGameObjectName(String _gameObjName)
    {
        GAMEOBJECTNAME = _gameObjName;
        NotifyHelper.setUnityGameObjectName(_gameObjName);
    }

    public void requestInit()
    {
        JWSdk.initSdk();
    }

    public void requestExit(){
        JWSdk.showExitDlg();
    }

    public void requestLogin()
    {
        Log.i("GameMainActivity:" , "requestLogin");


        JWSdk.login();
    }

    public void requestLogout()
    {
        JWSdk.logout();
    }

    /**
     * Both arguments must be JSON objects. A parse error is caught silently, so no order is
     * created and nothing is reported back.
     */
    public void requestPay(String _orderInfo, String _gameRoleInfo)
    {
        Log.i("GameMainActivity:" , "requestPay : orderInfo = "+_orderInfo+"  gameRoleInfo = "+ _gameRoleInfo);
        try {
            final JSONObject orderInfoJo = new JSONObject(_orderInfo);
            final JSONObject roleInfoJo = new JSONObject(_gameRoleInfo);

            createOrder(orderInfoJo, roleInfoJo);
        }catch (JSONException e)
        {
        }
    }

    /**
     * The order URL comes from orderInfo's "orderUrl" key. optString returns "" when that key is
     * absent, in which case the configured "orderURL" is used. On success the server's orderId is
     * passed to JWSdk.pay together with the original JSON; a failure is only logged.
     */
    private void createOrder(final JSONObject orderInfoJo, final JSONObject roleInfoJo){

        JWSdk.getQDKey();

        final String info = getPayExtraInfo(orderInfoJo, roleInfoJo);

        Log.i("createOrder:" , "onPay info = "+info);

        String callbackUrl = orderInfoJo.optString("orderUrl");
        String orderUrl="";
        if(callbackUrl.equals("")){
            // 未传入订单地址时使用配置中的地址
            orderUrl = GetConfigValue("orderURL","");
        }
        else{
            orderUrl = callbackUrl;
        }
        CreateOrderUtils.createOrder(orderUrl, info, new CreateOrderUtils.OrderCallback() {
            @Override
            public void onSuccess(String orderId, String params) {
                Log.i("JWsdk:" , "createOrder successful :" + orderId+"   params  :"+params);
                JWSdk.pay(orderInfoJo, roleInfoJo, orderId);
            }

            @Override
            public void onFailed(int errorCode) {
                Log.i("JWsdk" , "createOrder Failed  erroCode: "+ errorCode);
            }
        });
    }

    public void sdkRecharge(EventArgs eventArgs, String params) {
        // Float.parseFloat throws NumberFormatException for a non-numeric amount and
        // NullPointerException for a null one, before any map entry is built.
        Float.parseFloat(eventArgs.getEventData(ParamKey.amount));

        Map<String, String> pay_data =new HashMap<String, String>();
        pay_data.put(ParamKey.goodsID,                   eventArgs.getEventData(ParamKey.goodsID));
        pay_data.put(ParamKey.goodsName,                 eventArgs.getEventData(ParamKey.goodsName));
        pay_data.put(ParamKey.goodsDesc,                 eventArgs.getEventData(ParamKey.goodsDesc));
        pay_data.put(ParamKey.quantifier,                eventArgs.getEventData(ParamKey.quantifier));
        pay_data.put(ParamKey.cpOrderID,                 eventArgs.getEventData(ParamKey.cpOrderID));
        pay_data.put(ParamKey.callbackUrl,               eventArgs.getEventData(ParamKey.callbackUrl));
        pay_data.put(ParamKey.extrasParams,              eventArgs.getEventData(ParamKey.extrasParams));
        pay_data.put(ParamKey.price,                     eventArgs.getEventData(ParamKey.price));
        pay_data.put(ParamKey.amount,                    eventArgs.getEventData(ParamKey.amount));
        pay_data.put(ParamKey.count,                     eventArgs.getEventData(ParamKey.count));
        pay_data.put(ParamKey.chargeId,                  eventArgs.getEventData(ParamKey.chargeId));
        pay_data.put(ParamKey.serverName,                eventArgs.getEventData(ParamKey.serverName));
        pay_data.put(ParamKey.serverID,                  eventArgs.getEventData(ParamKey.serverID));
        pay_data.put(ParamKey.gameRoleName,              eventArgs.getEventData(ParamKey.gameRoleName));
        pay_data.put(ParamKey.gameRoleID,                eventArgs.getEventData(ParamKey.gameRoleID));
        pay_data.put(ParamKey.gameRoleBalance,           eventArgs.getEventData(ParamKey.gameRoleBalance));
        pay_data.put(ParamKey.vipLevel,                  eventArgs.getEventData(ParamKey.vipLevel));
        pay_data.put(ParamKey.gameRoleLevel,             eventArgs.getEventData(ParamKey.gameRoleLevel));
        pay_data.put(ParamKey.partyName,                 eventArgs.getEventData(ParamKey.partyName));
        pay_data.put(ParamKey.roleCreateTime,            eventArgs.getEventData(ParamKey.roleCreateTime));
        pay_data.put(ParamKey.identityId,                eventArgs.getEventData(ParamKey.identityId));
        pay_data.put(ParamKey.successOrderID,            eventArgs.getEventData(ParamKey.successOrderID));

        // Boolean.valueOf matches "true" ignoring case. Any other value, including the default
        // "false", leaves the amount as sent.
        if(Boolean.valueOf(garvetixConfig.instance().GetConfigValue("rechargeTestMode", "false"))) {
            pay_data.put(ParamKey.amount, "0.1");
        }

    }


    /**
     * Fills the 14-field template by text replacement. Every key is read with getString, so one
     * missing key throws JSONException, shows a toast and returns "". The sign covers only
     * playerId and price, and it is filled in after the other fields. Example: vip "5" becomes
     * "{vip:5}". The same channel code fills both qd1 and qd2.
     */
    public String getPayExtraInfo(final JSONObject orderInfoJo, final JSONObject roleInfoJo)
    {
        try {

            final String roleName = roleInfoJo.getString(ParamKey.gameRoleName);
            final String price = orderInfoJo.getString(ParamKey.amount);
            final String serverId = roleInfoJo.getString(ParamKey.serverID);
            final String roleId = roleInfoJo.getString(ParamKey.gameRoleID);
            final String playerId = orderInfoJo.getString(ParamKey.identityId);
            final String vip = roleInfoJo.getString(ParamKey.vipLevel);
            final String eUrl = orderInfoJo.getString(ParamKey.callbackUrl);


            final String qdCode = JWSdk.getQDCode();  //返回渠道自己的qdcode
            final String GameKey = "lieyanzhetian";

            final String STRpayInfo = "{roleId}|{playerId}|{playerName}|{eUrl}|{qd1}|{qd2}|{gameKey}|{serverId}|{price}|{os}|{groupName}|{sign}|{channelId}|{vip}";
            final String payInfo = STRpayInfo.replace("{roleId}", roleId)
                    .replace("{serverId}", serverId)
                    .replace("{playerId}", playerId)
                    .replace("{groupName}", garvetixConfig.instance().GetConfigValue("GroupName"))
                    // need encode
                    .replace("{playerName}", AndroidUrlBase64.encode(roleName))
                    .replace("{eUrl}", AndroidUrlBase64.encode(eUrl))
                    .replace("{qd1}", qdCode)
                    .replace("{qd2}", qdCode)
                    .replace("{gameKey}", GameKey)
                    .replace("{price}", price)
                    .replace("{os}", "android" +GardeniaDeviceInfo.getSystemVer());

            EventArgs eventArgs = new EventArgs();
            eventArgs.addEventData("amount", price);
            eventArgs.addEventData("identityId", playerId);
            // createMD5 reads these two entries, so the order sign equals MD5 of playerId + price
            // + the fixed suffix, matching the formula in createAuthData.
            String md5 = createMD5(eventArgs);
            return payInfo.replace("{sign}", md5)
                    .replace("{channelId}", garvetixConfig.instance().GetConfigValue("channel"))
                    .replace("{vip}", "{vip:" + vip + "}");
        } catch (JSONException e) {
            Toast.makeText(this, "创建订单失败，参数错误:"+e, Toast.LENGTH_SHORT).show();
        }
        return "";
    }

    public String getUserId_2() {
        return JWSdk.getUserId();
    }

    /**
     * Puts the text on the system clipboard as plain text with the label "data", replacing the
     * current primary clip.
     */
    public void CopyTextToClipboard(String _text)
    {
        ClipboardManager clipboard = (ClipboardManager)
                this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("data", _text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Invalid JSON is logged together with all three arguments, and nothing is forwarded to the
     * SDK.
     */
    public void requestUpdateRole(String _gameRoleInfo, String isCreate, String optionType) {
        try {
            JSONObject gameRoleInfoJo = new JSONObject(_gameRoleInfo);
            JWSdk.gameInfoUpdate(gameRoleInfoJo, isCreate, optionType);
        }catch (JSONException e)
        {
            Log.e("JWSdk" , "requestUpdateRole: gameRoleInfo = "+_gameRoleInfo+"\n optionType = "+optionType+"\nisCreate = "+isCreate);
        }
    }

    /**
     * Only funcType 102 has an effect, which is to open the SDK user center. The result is 0 for
     * every input.
     */
    public int callFunc(int funcType) {

        Log.e("SDK", "----callFunc  androidFuncType = "+ funcType);

        if(funcType == 102)
            showUserCenter();
        /** 一直返回0 */
        return (0);
    }



    public void showUserCenter() {
        JWSdk.showUserCenter();
    }
    /**
     * Accepts an identity but does nothing with it.
     */
    public void showCustomCenter(String _identity){

    }
    /**
     * Reports every feature as unsupported, whatever the argument.
     */
    public boolean isFuncSupport(int param){
        return false;
    }

    public boolean hasSdkInit(){
        return JWSdk.isSdkInitFinish();
    }


    /**
     * Config values come from JWSdk. The uppercase variant takes a caller default, and the
     * lowercase one below uses "" as its default.
     */
    public String GetConfigValue(String key, String defaultStr){
        return JWSdk.GetConfigValue(key,defaultStr);
    }

    public String getConfigValue(String key){
        return  JWSdk.GetConfigValue(key,"");
    }


    public boolean isChannelHasExitDialog() {
        return JWSdk.isSdkHasExitDialog();
    }

    /**
     * Closes only this activity through finish(). It does not call the SDK exit dialog.
     */
    public void exitGame() {
        finish();
    }

    /**
     * When Is_showSdkLogin is "false" or missing, returns the fixed "NewBeeRobot" id. Any other
     * value returns the real device UUID, while createAuthData enters test mode only on exactly
     * "true".
     */
    public String GetUUID()
    {
        String Is_showSdkLogin = GetConfigValue("Is_showSdkLogin","false");
        if(Is_showSdkLogin.equals("false"))
        {
            return "NewBeeRobot";
        }

        return DeviceUUID.obtain(this).getDeviceUUID();
    }

    public String GetRealUUID()
    {
        return DeviceUUID.obtain(this).getDeviceUUID();
    }


    /**
     * Re-reads the sticky battery intent on each call. The result is the raw "level" extra (0 if
     * absent), which Android reports relative to the intent's "scale" extra.
     */
    public int GetBatteryLevel()
    {
        intent = getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return intent.getIntExtra("level", 0);//获得当前电量
    }

   /**
    * Returns "" for every key.
    */
   public String GetValueFromSDK(String keyStr){
        return "";
    }

    /**
     * Returns the manifest versionName, or "" when it is null or empty. If the package lookup
     * throws, the initial "0.0.0" is returned.
     */
    public String GetAppVersion()
    {
        String u3dVersion = "0.0.0";


        try
        {
            u3dVersion = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionName;
            if (u3dVersion == null || u3dVersion.length() <= 0)
            {
                return "";
            }
        } catch (Exception e)
        {

        }

        return u3dVersion;
    }

    public void SetQDCode(String _QD)
    {
        Log.i("JWSDK" , "----SetQDCode    "+_QD);
        this.myQDCode = _QD;
    }



    /**
     * An empty obbPath means the expansion file has not been opened yet. The first
     * CheckFileExistInAsset call resolves the path and opens the zip once, and later calls reuse
     * expansionFile.
     */
    private String obbPath = "";
    private ZipResourceFile expansionFile = null;

    /**
     * Looks for "assets/<filename>" inside the main OBB first. APK assets are searched only when
     * the OBB step throws, so an OBB that opens but lacks the entry returns false without a
     * fallback. A file counts as present only when available() > 0, so an empty file is reported
     * as missing.
     */
    public boolean CheckFileExistInAsset(String filename) {
        boolean bObbRes = false;
        boolean bAPKRes = false;
        boolean bObbFailed = false;
        try {
            if(obbPath == "") {
                obbPath = getObbFilePath(GameApplication.getContext());
                Log.d("obbPath:" , obbPath);
                expansionFile = new ZipResourceFile(obbPath);
            }

            String assetpath = "assets" + File.separator + filename;
            InputStream stream = expansionFile.getInputStream(assetpath);
            Log.d("assetPath:" , assetpath);
            if (stream != null) {
                Log.d("obbRes::" , filename);
                bObbRes = stream.available() > 0;
                stream.close();
            }
        } catch (Exception ex) {
            bObbFailed = true;
            Log.i("CheckObb Exception:" , filename);
        }

        // obb 读取失败时再从 apk 的 assets 中查找
        if(bObbFailed){
            Log.i("CheckAPK :" , filename);
            try {
                InputStream stream =  getResources().getAssets().open(filename);
                if (stream != null) {
                    bAPKRes = stream.available() > 0;
                    stream.close();
                }
            } catch (Exception ex) {
                Log.i("CheckAPK Exception:" , filename);
            }
        }

        return bObbRes || bAPKRes;
    }

    public void PostEventToSdk(String key, String parameter){
        Log.d("JWSDK" ,  "PostEventToSdk  key: "+key+" parameter:"+parameter);
        JWSdk.PostEventToSdk(key,parameter);
    }

    /**
     * Builds <external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb. For
     * example, package a.b with versionCode 12 gives .../Android/obb/a.b/main.12.a.b.obb. Returns
     * null if the package lookup throws.
     */
    private String getObbFilePath(Context context) {
        String obbFilePath = null;
        try {
            Log.d("bbt", "getObbFilePath : packetName=" + context.getPackageName());
            Log.d("bbt", "getObbFilePath : absolutePath=" + Environment.getExternalStorageDirectory().getAbsolutePath());
            Log.d("bbt", "getObbFilePath : versionCode=" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            obbFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + context.getPackageName() + File.separator + "main." + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "." + context.getPackageName() + ".obb";
            return obbFilePath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * The callable passed to GardeniaHelper re-runs CheckPermissionList. Only when every
     * permission is granted does it hide the list and send "OnPermissionCheckFinish" with an empty
     * message to the stored Unity object. It returns 0 either way.
     */
    public void ShowPermissionListView() {
        Log.i("SDK" , "----ShowPermissionListView");
        GardeniaHelper.ShowPermissionListView(new Callable<Integer>() {
            @Override
            public Integer call() {
                boolean allPermissionState =  CheckPermissionList();
                if(allPermissionState)
                {
                    Log.i("SDK" , "----ShowPermissionListView allPermissionState match");
                    GardeniaHelper.HidePermissionListView();
                    UnityPlayer.UnitySendMessage(GAMEOBJECTNAME, "OnPermissionCheckFinish", "");
                }
                return 0;
            }
        });
    }

    /**
     * Stops at the first permission that is not granted, so each call requests at most one
     * permission. It returns true only when all three are already granted.
     */
    public boolean CheckPermissionList() {
        Log.i("SDK" , "----CheckPermissionList");
        //需要请求的权限
        String [] permissionList = {Manifest.permission.INTERNET,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,};

        boolean bResule = true;
        for(int index = 0 ; index < permissionList.length  ; index++){
            bResule = RequestCheckPermission(permissionList[index]);
            if(bResule == false)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true when the permission is already held. Otherwise it starts an asynchronous
     * request and returns false at once, and the user's answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean RequestCheckPermission(String tempPermission) {

        boolean bPermisson = true;
        if (ContextCompat.checkSelfPermission(this,
                 tempPermission)
                != PackageManager.PERMISSION_GRANTED) {//权限还没有授予
            Log.i("SDK" , "----RequestCheckPermission 开始请求权限  "+tempPermission);
            // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义）
            ActivityCompat.requestPermissions(this, new String[]{tempPermission}, XXPERMISSIONCODE);

            bPermisson = false;
        }else{
            bPermisson = true;
            Log.i("SDK" , "----RequestCheckPermission 权限OK,无需请求 ");
        }

        return bPermisson;
    }

    /**
     * Lets the base activity handle the permission result first, then passes the same arrays to
     * JWSdk.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JWSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    /**
     * Starts the general system Settings screen.
     */
    private void OpenSystemSetting() {
        if (Build.VERSION.SDK_INT >= 1) {
            startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        } else if (Build.VERSION.SDK_INT >= 21) {
            startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        }

    }

    /**
     * Returns "" when READ_PHONE_STATE is not granted, and the fixed string shown otherwise.
     */
    public String GetPhoneNumber() {

        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        //判断READ_PHONE_STATE权限是否被授权
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            return "";
        }
        return "123456789";

    }

    /**
     * Saved by dispatchKeyEvent so that onBackKeyDown can replay the back press to JWSdk after the
     * game answers.
     */
    private KeyEvent keyDown_KeyEvent;
    private int keyDown_keyCode;
    /**
     * Only result "1001" replays the stored back press; any other code drops it. Before any back
     * press, the stored event is null and the key code is 0.
     */
    public void onBackKeyDown(String resultCode) {
        Log.i("SDK：" , "onBackKeyDown resultCode = "+resultCode);
        if(resultCode.equals("1001")) {
            JWSdk.onKeyDown(this, keyDown_keyCode, keyDown_KeyEvent);
        }
    }

    /**
     * A back-key ACTION_DOWN is consumed: it is stored and the SDK exit dialog is shown. The
     * matching ACTION_UP and all other keys go on to the Unity player through super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i("SDK：" , "dispatchKeyEvent = "+event.getKeyCode());
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            keyDown_keyCode = event.getKeyCode();
            keyDown_KeyEvent = event;
            JWSdk.showExitDlg();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
