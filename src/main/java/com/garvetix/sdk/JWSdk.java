/*
 * Wraps the SDKExternalInterface instance for an Android game: it drives SDK init and login, keeps
 * the login state and account fields, and reports results back to the game through NotifyHelper
 * callbacks and JSON events posted to Lua. onCreate must run first, because it stores the Activity
 * that nearly every later call uses as context or for runOnUiThread. initSdk or login starts
 * SDKInit at most once at a time; on success the logout listener is registered and any login
 * requested meanwhile runs. Role updates, payments, custom tracking events and Activity lifecycle
 * calls are then forwarded to the SDK, the lifecycle ones only after init has finished.
 */
package com.garvetix.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ft.android.sdk.Listener.SDKExitListener;
import com.ft.android.sdk.Listener.SDKInitListener;
import com.ft.android.sdk.Listener.SDKLoginListener;
import com.ft.android.sdk.Listener.SDKLogoutListener;
import com.ft.android.sdk.Listener.SDKPayListener;
import com.ft.android.sdk.implement.SDKExternalInterface;
import com.garvetix.api.EventArgs;
import com.garvetix.api.NotifyHelper;
import com.garvetix.api.ParamKey;
import com.garvetix.api.garvetixConfig;
import com.uu.uuinvite.UUSDKInvite;
import com.uu.uuinvite.listener.DeepInviteListener;
import com.uu100.share.UUShareSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the game side (notified through NotifyHelper) and the SDKExternalInterface singleton.
 * Lifecycle callbacks reach the SDK only after init has succeeded.
 */
public class JWSdk  {
	
	/**
	 * Built anew on each login success and read by getUserId; while it is still null, getUserId
	 * returns "".
	 */
	private JWSdkUser mUser = null;
	//sdk初始化是否完成
	private boolean initFinish = false;
	//sdk初始化是否已开始
	private boolean initStarted = false;
	/**
	 * Set by loginSuccess and cleared by the logout listener; while true, sdklogin makes no
	 * SDKLogin call.
	 */
	private boolean hasLogin = false;
	//是否初始化成登录
	private boolean bInitLogin = false;
	/**
	 * Set only in onCreate; most methods here use it without a null check, so they need onCreate
	 * to have run first.
	 */
	private Activity mMainActivity = null;
	
	private boolean hasNoticeMubao = false;
	private SDKExternalInterface sdkInstance = SDKExternalInterface.getInstance();
	/**
	 * Stays null until init succeeds; logout uses the null to decide whether to notify the game
	 * itself.
	 */
	private SDKLogoutListener logoutListener = null;
	/**
	 * userId, gameId, channelId and mToken come from the login result JSON; userId and gameId are
	 * sent with role updates and payments, and logout empties those two.
	 */
	private String userId ;
	private String gameId;
	private String channelId;
	private String mToken;
	/**
	 * -1 means the area has not been fetched yet; getAreaId fills and then caches it.
	 */
	private int areaId = -1;

	/**
	 * Both branches end in sdklogin: before init it records that a login should follow and starts
	 * init, after init it logs in at once.
	 */
	public void initSdk() {
		Log.i("JWsdk","---initSdk----");
		if (!this.initFinish) {
			bInitLogin = true;
			doInitSdk();
		} else {
			this.login();
		}

	}

	private void doInitSdk(){
		if(!this.initStarted){
			// Set before the asynchronous init is posted, so repeated calls to initSdk or sdklogin
			// never start a second SDKInit while one is under way. A failed init clears it again.
			this.initStarted = true;

			// Init is posted to the UI thread, so initSdk can return before init ends; callers
			// learn the outcome from onInitSuccess/onInitFail or isSdkInitFinish.
			this.mMainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					sdkInstance.SDKInit(new SDKInitListener() {
						@Override
						public void initSuccess(String result) {
							Log.i("JWSdk","sdk init success");
							// Must be set before login(): sdklogin checks initFinish, and if it
							// were still false it would call doInitSdk, which initStarted blocks,
							// so no login would happen.
							initFinish = true;
							initLogoutListener();
							if (bInitLogin) {
								// Cleared first so that one pending request gives exactly one
								// login.
								bInitLogin = false;
								login();
							}
							NotifyHelper.onInitSuccess(new EventArgs());

							//获取IP所在区域并通知lua
							JSONObject jsonIP = new JSONObject();
							// The IP info is parsed as JSON and its "area" value ("" if absent,
							// via optString) goes to Lua as an "ipAdress" event. If the text is
							// not JSON, only the stack trace is printed; init success has already
							// been reported.
							String ipInfo = sdkInstance.UUSDKGetIPInfo(mMainActivity);
							try {
								JSONObject Jsondata= new JSONObject(ipInfo);
								String area = Jsondata.optString("area");
								jsonIP.put("eventkey", "ipAdress");
								jsonIP.put("ipAdressValue", area);
								Log.i("JWSdk","ipAdress>>>>>>>>>>>>>>"+area);
								NotifyHelper.OnPostEventToLua(jsonIP.toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void initFail(String result) {
							// Clearing the flag lets a later initSdk or login retry. bInitLogin is
							// left set, so a retry that succeeds still logs in.
							initStarted = false;
							NotifyHelper.onInitFail(new EventArgs());
						}
					}, mMainActivity, "");
				}
			});
		}
	}

	public void login(){
		Log.i("sdk", "=============== Begin login ================");
		sdklogin();
	}
	
	/**
	 * Runs on each init success. A successful logout notifies the game, clears hasLogin so the
	 * next login calls SDKLogin again, and empties userId and gameId; mUser, channelId and mToken
	 * keep their values, so getUserId still returns the earlier id.
	 */
	private void initLogoutListener() {
		logoutListener = new SDKLogoutListener() {
			@Override
			public void logoutSuccess(String result) {
				Log.i("SDK","---------------logout success--------------------------"+ result);
				NotifyHelper.onLogout(new EventArgs());
				hasLogin = false;
				userId = "";
				gameId = "";

			}

			@Override
			public void logoutFail(String result) {
				
			}
		};

		sdkInstance.SetSDKLogoutListener(logoutListener);
		
	}
	
	/**
	 * Three cases: init not finished, so queue a login and start init; init finished and not
	 * logged in, so call SDKLogin; already logged in, so do nothing and send no new
	 * onLoginSuccess.
	 */
	private void sdklogin(){
		Log.i("SDK", "the init file is "+ initFinish +"====" + hasLogin);

		if(!this.initFinish)
		{
			Log.i("JWsdk","----initSdk    not  finish");
			bInitLogin = true;
			doInitSdk();
		}
		else if(initFinish&&!hasLogin)
		{
			Log.i("JWsdk","----sdklogin");
			sdkInstance.SDKLogin(new SDKLoginListener() {
				@Override
				public void loginSuccess(String result) {
					try {
						Log.i("SDK", "Login Success");
						// The result must be JSON with uid, uugameId, channelId and token.
						// getString throws on a missing key; fields read before it stay updated
						// but hasLogin stays false and the game gets no notice. Example: with
						// "token" missing, userId, gameId and channelId change and login does not
						// count.
						JSONObject jsonObject = new JSONObject(result);
						userId = jsonObject.getString("uid");
						gameId = jsonObject.getString("uugameId");
						channelId = jsonObject.getString("channelId");
						mToken = jsonObject.getString("token");

						hasLogin = true;
						mUser = new JWSdkUser();
						mUser.setChannelId(channelId);
						mUser.setUserId(userId);
						mUser.setGameUin(gameId);
						mUser.setToken(mToken);
						// GetConfigValue routes these two keys to getQDKey and getQDCode, so the
						// "" default is never used for them.
						mUser.setQdkey(GetConfigValue("QD_Key",""));
						mUser.setQdcode(GetConfigValue("QD_Code1",""));

						NotifyHelper.onLoginSuccess(mUser, "");

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void loginFail(String result) {
					// Failure and cancel only log; hasLogin stays false, so a later login call
					// tries again.
					Log.i("JWSdk","login fail");
				}

				@Override
				public void loginCancel() {
					Log.i("JWSdk","login cancel");
				}
			}, mMainActivity, "");
		}
	}
	public boolean isLogin(){
		return hasLogin;
	}
	
	public boolean isSdkInitFinish(){
		return initFinish;
	}


	public String getUserId() {
		return mUser !=null ? mUser.getUserId() : "";
	}

	/**
	 * runOnUiThread runs SDKLogout at once when called on the UI thread and later otherwise; the
	 * listener check below runs in the caller right away. Before init the listener is null, so the
	 * game is told of the logout directly.
	 */
	public void logout() {
		Log.i("SDK","----------------Begin logout---------------------");

		this.mMainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("SDK","----------------inner logout---------------------");
						sdkInstance.SDKLogout(logoutListener, mMainActivity, "");
					}
		});

		// With the listener registered, the SDK's answer tells the game instead.
		if (logoutListener == null) {
			NotifyHelper.onLogout(new EventArgs());
		}
		
	}

	/**
	 * Builds one roleInfo JSON from gameRoleInfo plus the login userId, then picks the SDK call by
	 * optionType; isCreate appears only in the error log. A missing key throws JSONException
	 * before any SDK call, and only the error is logged.
	 */
	public void gameInfoUpdate(JSONObject gameRoleInfo, String isCreate, String optionType){
		try {
			String gameRoleId = gameRoleInfo.getString(ParamKey.gameRoleID);
			String gameServerID = gameRoleInfo.getString(ParamKey.serverID);
			String update_leve = "";
			JSONObject json = new JSONObject();
			// Before the first login userId is null, and JSONObject.put with a null value stores
			// nothing, so the key is left out.
			json.put("userId", this.userId);
			json.put("serverId", gameRoleInfo.getString(ParamKey.serverID));
			json.put("serverName", gameRoleInfo.getString(ParamKey.serverName));
			json.put("roleId", gameRoleInfo.getString(ParamKey.gameRoleID));
			json.put("roleName", gameRoleInfo.getString(ParamKey.gameRoleName));
			json.put("roleLevel", gameRoleInfo.getString(ParamKey.gameRoleLevel));
			json.put("vipLevel", gameRoleInfo.getString(ParamKey.vipLevel));
			json.put("roleBalance", gameRoleInfo.getString(ParamKey.gameRoleBalance));
			json.put("roleUnion", gameRoleInfo.getString(ParamKey.partyName));

			String roleInfo = json.toString();
			Log.i("SSDK","=============The roleInfo ====================" + roleInfo);
			// Any other optionType makes no role call, but the level event and invite steps below
			// still run.
			if ( optionType.equals(ParamKey.enterServer)) {
				sdkInstance.SDKEnterGame(mMainActivity, roleInfo);
			}else if ( optionType.equals(ParamKey.createRole)) {
				sdkInstance.SDKCreateRole(mMainActivity, roleInfo);
			}else if ( optionType.equals(ParamKey.levelup)) {
				sdkInstance.SDKRoleInfoUpdate(mMainActivity,roleInfo);
			}
			// A non-numeric level throws NumberFormatException, which the JSONException catch does
			// not handle, after the role call above was already made. Example: "30" sends the
			// "level_30" event, "31" sends none.
			int levels=Integer.parseInt(gameRoleInfo.getString(ParamKey.gameRoleLevel));

			// Only these milestone levels get an event name. For any other level update_leve stays
			// empty, and no custom event is sent.
			if (levels==6)
			{
				update_leve="level_6";
			}
			else if (levels==30)
			{
				update_leve="level_30";
			}
			else if (levels==63)
			{
				update_leve="level_63";
			}
			else if (levels==103)
			{
				update_leve="level_103";
			}
			else if (levels==135)
			{
				update_leve="level_135";
			}
			else if (levels==165)
			{
				update_leve="level_165";
			}
			else if (levels==189)
			{
				update_leve="level_189";
			}
			else if (levels==215)
			{
				update_leve="level_215";
			}
			else if (levels==220)
			{
				update_leve="level_220";
			}
			else if (levels==260)
			{
				update_leve="level_260";
			}
			Log.i("", "When the level is increased,the LV."+update_leve);

			// Matches the literal "enterServer"; the invite URL uses the login userId together
			// with this role's server and role ids.
			if(optionType.equals("enterServer"))
			{
				Log.i("JWSDK","-----------CreateUrl---------"+optionType);
				UUSDKInvite.getInstance().createInviteUrl(mMainActivity,userId,gameServerID,gameRoleId);
			}
			if (!update_leve.isEmpty()) {
				sdkInstance.SDKCustomEvent(mMainActivity,update_leve,roleInfo);
			}

		}
		catch (JSONException e){
			Log.e("JWSdk", "gameInfoUpdate error: gameRoleInfo = " + gameRoleInfo.toString() + "\nisCreate = " + isCreate + "\noptionType = " + optionType);
		}
	}
	
	/**
	 * Reads all order and role fields first; a missing key throws JSONException, logs the inputs
	 * and skips SDKPay. Only serverId, goodsId, goodsName and the amount reach the SDK; the other
	 * role fields and floatPrice appear only in the log. A non-numeric amount or count throws
	 * NumberFormatException, which is not caught here.
	 */
	public void pay(JSONObject orderInfo,JSONObject roleInfoJo, String cpOrderId){
		try
		{
			// get orderInfo
			String amountStr = orderInfo.getString(ParamKey.amount);
			float floatPrice = Float.parseFloat(amountStr);
			String countStr = orderInfo.getString(ParamKey.count);
			int count = Integer.parseInt(countStr);
			int intCount = count;
			// A count of 0 or below is sent to the SDK as 1, while extendInfo keeps the raw count.
			if(intCount <= 0)
				intCount = 1;
			String goodsId = orderInfo.getString(ParamKey.goodsID);//商品id
			String productName = orderInfo.getString(ParamKey.goodsName);
			String goodsName = orderInfo.getString(ParamKey.goodsName);
			// get roleInfoJo
			String roleId = roleInfoJo.getString(ParamKey.gameRoleID);//用户角色id
			String roleLevel = roleInfoJo.getString(ParamKey.gameRoleLevel);
			String roleName = roleInfoJo.getString(ParamKey.gameRoleName);
			String serverId = roleInfoJo.getString(ParamKey.serverID);//用户区服id
			String serverName = roleInfoJo.getString(ParamKey.serverName);
			String vipLv = roleInfoJo.getString(ParamKey.vipLevel);
			String partyName = roleInfoJo.getString(ParamKey.partyName);
			String packageName = mMainActivity.getPackageName();
			// Example: count "0", goodsId "g1", package "com.x", order "o9" give "0|g1|com.x|o9",
			// with "1" sent as the count.
			String extendInfo = String.valueOf(count)+"|"+goodsId+"|"+packageName+"|"+cpOrderId;
			// The pay listener only logs; the game receives no NotifyHelper call about the payment
			// here.
			sdkInstance.SDKPay(new SDKPayListener() {
				@Override
				public void paySuccess(String result) {
					Log.i("SDK","pay success !"+ result);
				}

				@Override
				public void payFail(String result) {
					Log.i("SDK","pay fails"+ result);
				}

				@Override
				public void payCancel() {
					Log.i("SDK","pay cancel");
				}
			},mMainActivity,serverId,gameId,userId,goodsId,extendInfo,amountStr,String.valueOf(intCount),goodsName,productName,"");

			Log.i("JWSdk","----serverId = "+serverId+"    serverName = "+serverName+"    roleName = "+roleName+"    roleId = "+roleId+"    roleLevel = "+roleLevel
					+"    vipLv = "+vipLv+"    partyName = "+partyName+"    cpOrderId = "+cpOrderId
					+"    productName = "+productName+"    count = "+count+"    intCount = "+intCount
					+"    floatPrice = "+floatPrice+"    productId = "+goodsId+"    extendInfo = "+extendInfo);
		}catch (JSONException e) {
			Log.e("JWsdk", "pay error: orderInfo = " + orderInfo.toString() + "\n\r" + "roleInfoJo = " + roleInfoJo.toString() + "\n\r" + "orderId = " + cpOrderId);
		}

	}
	/**
	 * Only the eight listed names are forwarded, each as a custom event with an empty payload; any
	 * other name is only logged. A null name throws NullPointerException.
	 */
	public void CustomEventInSDK(String OptionType){

		Log.i("SDK","============"+OptionType);

		if (OptionType.equals("check_update"))
		{
			Log.i("JWSDK","CustomEventInSDK"+OptionType);
			sdkInstance.SDKCustomEvent(mMainActivity,"check_update","");
		} else if (OptionType.equals("update_resource"))
		{
			Log.i("JWSDK","CustomEventInSDK"+OptionType);
			sdkInstance.SDKCustomEvent(mMainActivity,"update_resource","");
		} else if (OptionType.equals("update_resource_success"))
		{
			Log.i("JWSDK","CustomEventInSDK"+OptionType);
			sdkInstance.SDKCustomEvent(mMainActivity,"update_resource_success","");
		}
		else if (OptionType.equals("update_resource_fail"))
		{
			Log.i("JWSDK","CustomEventInSDK"+OptionType);
			sdkInstance.SDKCustomEvent(mMainActivity,"update_resource_fail","");
		}
		else if (OptionType.equals("pay_fund"))
		{
			Log.i("JWSDK","CustomEventInSDK"+OptionType);
			sdkInstance.SDKCustomEvent(mMainActivity,"pay_fund","");
		}
		else if (OptionType.equals("week_card"))
		{
			Log.i("JWSDK","CustomEventInSDK"+OptionType);
			sdkInstance.SDKCustomEvent(mMainActivity,"week_card","");
		}
		else if (OptionType.equals("month_card"))
		{
			Log.i("JWSDK","CustomEventInSDK"+OptionType);
			sdkInstance.SDKCustomEvent(mMainActivity,"month_card","");
		}
		else if (OptionType.equals("noble_card"))
		{
			Log.i("JWSDK","CustomEventInSDK"+OptionType);
			sdkInstance.SDKCustomEvent(mMainActivity,"noble_card","");
		}


	}
	public void showUserCenter()
	{

		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	
	/**
	 * Like the other lifecycle forwarders, returns early until init has finished; calls made
	 * before init are not replayed later.
	 */
	public void onPause(Activity activity) {
		Log.i("JWSdk","----onPause");
		if(!initFinish){
			return;
			}
		sdkInstance.onPause(activity);
		
	}

	
	public void onResume(Activity activity) {
		Log.i("JWSdk","----onResume");
		if(!initFinish)	{
			return;
		}
		sdkInstance.onResume(activity);
		
	}
	
	public void onStart(Activity activity) {
		Log.i("JWSdk","----onStart");
		if(!initFinish){
			return;
			}
		sdkInstance.onStart(activity);
		
	}

	public void onRestart(Activity activity) {
		Log.i("JWSdk","----onRestart");
		if(!initFinish){
			return;
			}
		sdkInstance.onRestart(activity);
		
	}
	
	/**
	 * After the SDK is told, System.exit(0) ends the process; before init neither step runs.
	 */
	public void onDestroy(Activity activity) {
		Log.i("JWSdk","----onDestroy");
		if(!initFinish){
			return;
			}
		sdkInstance.onDestroy(activity);
        System.exit(0);

 	}

	public void onConfigurationChanged(Configuration newConfig) {
		// no use
	}
	
	/**
	 * Must be the first call, as it stores the Activity. On a fresh start init has not finished,
	 * so sdkInstance.onCreate is skipped here.
	 */
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		this.mMainActivity = activity;
		if(initFinish)
        {
			sdkInstance.onCreate(activity);
        }

		UUSDKInvite.getInstance().init(activity, new DeepInviteListener() {
			@Override
			public void onSuccess(String result) {
				Log.e("JWSDK", "SDK Invite result str is  " + result);
				try {
					JSONObject inviteResult = new JSONObject(result);
					// Only returnCode "000" (invite accepted) posts a "checkInvitFriend" event;
					// other codes are ignored. If "data" is missing, optJSONObject gives null and
					// the resulting exception is caught and printed.
					if (inviteResult.optString("returnCode").equals("000"))//被邀请成功
					{
						JSONObject data = inviteResult.optJSONObject("data");
						String gameId = data.optString("gameId");//游戏id
						String roleId = data.optString("roleId");//角色id
						String serverId = data.optString("serverId");//区服id
						String userId = data.optString("userId");//用户id
						String deviceId = data.optString("deviceId");
						// optInt yields 0 when the key is missing.
						int maxInviteCount = data.optInt("maxInviteCount");//最大邀请次数
						JSONObject json = new JSONObject();
						json.put("eventkey", "checkInvitFriend");
						json.put("gameId", gameId);
						json.put("roleId", roleId);
						json.put("serverId", serverId);
						json.put("userId", userId);
						json.put("deviceId", deviceId);
						json.put("maxInviteCount", maxInviteCount);
						NotifyHelper.OnPostEventToLua(json.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String result) {
				Log.e("JWSDK", "SDK Invited fail reulst massage is " + result);
			}
		});

		try{
			// If either permission is missing, both are requested with request code 1; the answer
			// comes to onRequestPermissionsResult.
			if (ContextCompat.checkSelfPermission(mMainActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||ContextCompat.checkSelfPermission(mMainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				Log.i("JWSdk","申请权限");
				ActivityCompat.requestPermissions(mMainActivity, new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			}else{
				Log.i("JWSdk","权限满足");
			}
		}
		catch(Exception e){

			// If the check itself throws, the same request is made anyway.
			ActivityCompat.requestPermissions(mMainActivity, new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		}

    }
	
	public void onStop(Activity activity) {
		Log.i("JWSdk","----onStop");
		if(!initFinish){
			return;
			}
		sdkInstance.onStop(activity);
		
	}

	public void onNewIntent(Intent intent) {
		Log.i("JWSdk","----onNewIntent");
		if(!initFinish){
			return;
			}
		sdkInstance.onNewIntent(intent);
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("JWSdk","----onActivityResult");
		if(!initFinish){
			return;
			}
		// Both the SDK and the share SDK receive the result, and only after init.
		sdkInstance.onActivityResult(requestCode, resultCode, data);
		UUShareSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
		//no use
	}
	
	public void onWindowAttributesChanged(Activity activity, WindowManager.LayoutParams params) {
		//no use
	}
	
	/**
	 * Returns true for every key code after logging it, reporting each key as handled to the
	 * caller.
	 */
	public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
		Log.i("keyCode：",""+keyCode);
		return true;
	}



    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
		Log.i("JWSdk","----onRequestPermissionsResult");
		// Forwarded without the init check, unlike the other callbacks; the log below looks only
		// at the first result.
		sdkInstance.onRequestPermissionsResult(requestCode,permissions,grantResults);
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			Log.i("JWSdk","权限申请成功");
		}else{
			Log.i("JWSdk","权限申请失败");

		}

	}
	
	public void showExitDlg() {
		Log.i("JWSdk","showExitDlg");

		// Returns quietly when onCreate has not yet stored an Activity.
		if (mMainActivity == null){
			return;
		}
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// isSdkHasExitDialog always returns false, so this dialog is always built. Confirm
				// calls SDKExit and then finishes the Activity at once; exitSuccess finishes again
				// and ends the process. Cancel just closes the dialog.
				if (!isSdkHasExitDialog()) {
					Log.i("JWSdk","showExitDlg: 没有渠道退出框");
					new AlertDialog.Builder(mMainActivity) .setTitle( "Exit" )
							.setMessage( "Exit the game now?" )
							.setPositiveButton( "Confirm" ,  new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,  int which) {
									Log.i("JWSdk","showExitDlg: 有渠道退出框");
									sdkInstance.SDKExit(new SDKExitListener() {
										@Override
										public void exitSuccess(String result) {
											Log.i("SDK","game exits"+result);
											mMainActivity.finish();
											System.exit(0);
										}

										@Override
										public void exitFail(String result) {

										}
									}, mMainActivity, "");
							 		mMainActivity.finish();

								}
							})
					.setNegativeButton("Cancel",  null) .show();

				}

			}
		});

	}

	/**
	 * Dispatches on eventname; unknown names do nothing. For shareInviteCode, "default" maps to 0
	 * and "fb" to 1, and other values are ignored; a null eventvalue there throws. checkInviteCode
	 * skips null or empty codes, and PostDot passes the value on to CustomEventInSDK.
	 */
	public void PostEventToSdk(String eventname, String eventvalue)
	{
		Log.i("SDK","key:"+eventname+"value :"+eventvalue);
		if(eventname.equals("customerService"))
		{
			sdkInstance.SDKService(mMainActivity);
		}
		else if(eventname.equals("fanPage"))
		{
			sdkInstance.FacebookFanPage(mMainActivity);
		}
		else if(eventname.equals("shareInviteCode"))
		{
			if(eventvalue.equals("default"))
			{
				Log.i("JWSdk","本机分享0");
				InviteFriend.ShareInviteUrl(mMainActivity,0);
			}
			else if(eventvalue.equals("fb"))
			{
				Log.i("JWSdk","fb分享1");
				InviteFriend.ShareInviteUrl(mMainActivity,1);
			}
		}
		else if(eventname.equals("checkInviteCode"))
		{
			if(eventvalue != null && !eventvalue.equals(""))
			{
				InviteFriend.checkInviteCode(mMainActivity,eventvalue);
			}
		}
		else if(eventname.equals("PostDot")){
			CustomEventInSDK(eventvalue);
		}
	}
	
	/**
	 * Three key groups are answered locally; QD_Code1 and QD_Code2 both return the QD_Code1 value.
	 * For other keys the area-specific lookup is only logged, though it also fills the areaId
	 * cache; the returned value comes from the lookup without area.
	 */
	public String GetConfigValue(String key, String defaultVal)
	{
		if(key.equals("packageId"))
		{
			return mMainActivity.getPackageName();
		}
		else if(key.equals("QD_Key"))
		{
			return getQDKey();
		}
		else if(key.equals("QD_Code1") || key.equals("QD_Code2")){
			return getQDCode();
		}

		Log.i("SDK","ServerList" + garvetixConfig.instance().GetConfigValue(key,getAreaId(),defaultVal));

		return garvetixConfig.instance().GetConfigValue(key,defaultVal);
	}
	
	public String getQDKey(){
		String QDKey = garvetixConfig.instance().GetConfigValue("QD_Key");
		Log.i("JWSdk", "QD_KEY = " + QDKey);
		return QDKey;
 	}
    public String getQDCode(){
		String QDCode = garvetixConfig.instance().GetConfigValue("QD_Code1");
		Log.i("JWSdk", "QD_CODE = " + QDCode);
		return QDCode;
 	}
	public int getAreaId(){
		// Example: {"result":"1","area":"3"} gives 3; {"result":"0"} or text that is not JSON
		// gives 1. A non-numeric area throws NumberFormatException, which is not caught, and
		// areaId stays -1, so the next call fetches again.
		if(areaId != -1) return areaId;
		try {
			String ipString = SDKExternalInterface.getInstance().UUSDKGetIPInfo(mMainActivity);
			JSONObject josn = new JSONObject(ipString);
			if(josn.optString("result").equals("1"))
			{
				areaId = Integer.parseInt(josn.optString("area"));
			}else {
				areaId = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			areaId =1;
		}
		return areaId;
	}

	/**
	 * Only "sdkIniFinish" is known, answered as "true" or "false"; any other name gives "".
	 */
	public String GetValueFromSDK(String eventName) {
		if(eventName.equals("sdkIniFinish"))
		{
			if(initFinish) {
				return "true";
			} else {
				return "false";
			}
		}
		else {
			return "";
		}
	}

	/**
	 * Always false, so showExitDlg always shows its own dialog.
	 */
	public boolean isSdkHasExitDialog() {
		return false;
	}
	
	
}
