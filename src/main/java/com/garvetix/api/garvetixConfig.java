/*
 * Lazily built singleton settings read from the raw resource "jwconfig". The SDK variant is picked
 * by the manifest meta-data entry "sdk_name". instance() builds the object once and also caches
 * the integer "serverTotal", which the per-server lookup uses to add a server index to certain
 * keys. The getters and setter work on the shared _config rather than on the object they are
 * called on, so instance() must have run first.
 */
package com.garvetix.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.garvetix.main.GameApplication;
import com.garvetix.util.BasicConfig;

public class garvetixConfig extends BasicConfig {

    private static garvetixConfig _config = null;
    /**
     * Stays 1 until instance() reads "serverTotal"; only values above 1 turn on per-server key
     * suffixes.
     */
    private static int serverTotal=1;

    public static garvetixConfig instance() {
        if (_config == null) {
            
            Context c = GameApplication.getContext();

            
            
            String sdkName="";
            try {
                ApplicationInfo appInfo = c.getPackageManager()
                        .getApplicationInfo(c.getPackageName(),
                                PackageManager.GET_META_DATA);
                if(appInfo!=null&&appInfo.metaData!=null){
                    sdkName = appInfo.metaData.getString("sdk_name");
                }else{
                    sdkName="";
                }

                // sdk_name may be stored as an integer in the manifest
                if(sdkName==null)
                {
                    // When the manifest value is numeric, getString returns null, so the value is
                    // read again as an int and turned into text.
                    sdkName=String.valueOf(appInfo.metaData.getInt("sdk_name"));
                }
                
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // If the package lookup fails, sdkName stays "" and the default variant name is used.
            String ret = (sdkName == null ? "" : sdkName);
            _config = new garvetixConfig(c, "jwconfig", "raw",ret);
            String nums=_config.GetConfigValue("serverTotal","");
            // The config must define "serverTotal" as an integer, because the "" default makes
            // parseInt throw NumberFormatException.
            serverTotal=Integer.parseInt(nums);
        }

        return _config;
    }

    public garvetixConfig(Context c, String fileName, String folderName, String sdkName) {
        super(c, fileName, folderName, sdkName);
    }

    public String GetConfigValue(String key) {
        return GetConfigValue(key, "");
    }

    public String GetConfigValue(String key, String defVal) {
        Log.w("Config","key:" + key + ", defaultValue:" + defVal);
        
        return _config.getString(key, defVal);
    }

    /**
     * Only "serverList", "AuthUrl" and "orderURL" get a suffix. For example, with serverTotal 3,
     * "AuthUrl" and index 2 become "AuthUrl2", while index 4 leaves the key as "AuthUrl". With
     * serverTotal 1, no key is ever suffixed.
     */
    public String GetConfigValue(String key,int serverIndex, String defVal) {

        // per-server keys get the server index appended when several servers are configured
        if(serverTotal>1&&serverIndex<=serverTotal)
        {
           if(key.equals("serverList")||key.equals("AuthUrl")||key.equals("orderURL"))
                key=key+String.valueOf(serverIndex);
        }

        return _config.getString(key, defVal);
    }

    public void SetConfigValue(String key, String value) {
        _config.setString(key, value);
    }
}
