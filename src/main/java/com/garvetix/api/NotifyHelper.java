/*
 * Forwards SDK events to the Unity game. Each handler pulls fields from EventArgs, or from the
 * user object for login, packs them into a JSON object, and calls UnitySendMessage on the named
 * game object with a fixed method name. The string-message handlers skip the JSON step and forward
 * the raw text. setUnityGameObjectName must be called before any event arrives, and init must be
 * called before onLoginSuccess, which asks the activity to build the auth data.
 */
package com.garvetix.api;

import android.util.Log;

import com.garvetix.main.GameMainActivity;
import com.garvetix.sdk.JWSdkUser;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyHelper {
	/**
	 * Read only by onLoginSuccess, to build authData.
	 */
	private static GameMainActivity gameMainActivity;
	/**
	 * The target object for every UnitySendMessage call in this class.
	 */
	private static String UnityGameObjectName;

	public static void init(GameMainActivity activity) {
		gameMainActivity = activity;
	}

	public static void setUnityGameObjectName(String name) {
		UnityGameObjectName = name;
	}
	

	public static void onInitSuccess(EventArgs arg){
        String msg = arg.getEventData("msg");
        
        JSONObject JSONObj = new JSONObject();
        try {
            JSONObj.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String str = JSONObj.toString();
    }
	
	public static void onInitFail(EventArgs arg){
        String msg = arg.getEventData("msg");
        
        JSONObject JSONObj = new JSONObject();
        try {
            JSONObj.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String str = JSONObj.toString();
    }
	
	public static void onLoginSuccess(JWSdkUser user,String msg){
		String userId = user.getUserId();
        String userToken = user.getToken();
        String userName = user.getUserName();
        // Requires init to have stored the activity.
        String authData = gameMainActivity.createAuthData(user);
		System.out.print("userId:"+userId);
		System.out.print("userName:"+userName);
		System.out.print("authData:"+authData);
		System.out.print("msg:"+msg);
        // On Android, putting a null value removes the key, so fields missing from the event are
        // left out of the JSON instead of being sent as null.
        JSONObject JSONObj = new JSONObject();
        try {
            JSONObj.put("userId", userId);
            JSONObj.put("userToken", userToken);
            JSONObj.put("userName", userName);
            JSONObj.put("authData", authData);
            JSONObj.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String str = JSONObj.toString();
        // Unity receives the JSON string at its onLoginSuccess method.
        UnityPlayer.UnitySendMessage(UnityGameObjectName, "onLoginSuccess", str);

    }
	
	public static void checkInviteCodeSuccess(String msg){
        // Null or empty messages are dropped, not forwarded.
        if(msg == null || msg.equals(""))
            return;
        Log.i("JWSDK","===checkInviteCodeSuccess====="+msg);
        // Sent as raw text, not wrapped in JSON.
        UnityPlayer.UnitySendMessage(UnityGameObjectName, "checkInviteCodeSuccess", msg);
    }
	
	
	public static void onLoginFail(EventArgs arg){

        String msg = arg.getEventData("msg");
        
        JSONObject JSONObj = new JSONObject();
        try {
            JSONObj.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String str = JSONObj.toString();
        // The Unity-side method name is onLoginFailed, which differs from this Java method's name.
        UnityPlayer.UnitySendMessage(UnityGameObjectName, "onLoginFailed", str);
    }
	
	public static void onLogout(EventArgs arg){
		
		// The value is forwarded under the same "showSDKLogin" key; Unity receives it at
		// onLogoutSuccess.
		String showSdkLogin = arg.getEventData("showSDKLogin");
		
		JSONObject JSONObj = new JSONObject();
        try {
            JSONObj.put("showSDKLogin", showSdkLogin);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String str = JSONObj.toString();
        UnityPlayer.UnitySendMessage(UnityGameObjectName, "onLogoutSuccess", str);
    }

	public static void onSwitchSuccess(EventArgs arg){
		
		// These four keys are copied one-to-one into the JSON sent to onSwitchAccountSuccess.
		String userId = arg.getEventData("userId");
        String userToken = arg.getEventData("userToken");
        String userName = arg.getEventData("userName");
        String msg = arg.getEventData("msg");
        
        JSONObject JSONObj = new JSONObject();
        try {
            JSONObj.put("userId", userId);
            JSONObj.put("userToken", userToken);
            JSONObj.put("userName", userName);
            JSONObj.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String str = JSONObj.toString();
        UnityPlayer.UnitySendMessage(UnityGameObjectName, "onSwitchAccountSuccess", str);
	}
	
	
	public static void onPaySuccess(EventArgs arg){

		// The key spellings, including the capital "ID", must match what Unity parses.
		String cpOrderID = arg.getEventData("cpOrderID");
        String sdkOrderID = arg.getEventData("sdkOrderID");
        String extraParam = arg.getEventData("extraParam");
        
        JSONObject JSONObj = new JSONObject();
        try {
        	JSONObj.put("sdkOrderID", sdkOrderID);
        	JSONObj.put("cpOrderID", cpOrderID);
        	JSONObj.put("extraParam", extraParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String str = JSONObj.toString();
        UnityPlayer.UnitySendMessage(UnityGameObjectName, "onPaySuccess", str);

	}
	
	/**
	 * Uses the same empty-message guard as checkInviteCodeSuccess and forwards the raw string to
	 * OnPostEventToLua.
	 */
	public static void OnPostEventToLua(String msg){
        if(msg == null || msg.equals(""))
            return;
        Log.i("JWSDK","===checkInviteCodeSuccess====="+msg);
        UnityPlayer.UnitySendMessage(UnityGameObjectName, "OnPostEventToLua", msg);
    }
	
	public static void onPayFailed(EventArgs arg){
		
		// The failure text travels under the "extraParam" key, both when read here and when sent
		// to Unity.
		String failText = arg.getEventData("extraParam");
        
        JSONObject JSONObj = new JSONObject();
        try {
            JSONObj.put("extraParam", failText);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String str = JSONObj.toString();
        UnityPlayer.UnitySendMessage(UnityGameObjectName, "onPayFailed", str);
	}

	public static void onLogoutClearAuthData(){
    }

}
