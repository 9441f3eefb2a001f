package com.garvetix.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings from the resource res/<folderName>/<fileName>: a JSON object that holds one object of
 * string values for each sdk name. A missing file or sdk name leaves the settings empty.
 */
public class BasicConfig {
    private JSONObject values = new JSONObject();

    public BasicConfig(Context c, String fileName, String folderName, String sdkName) {
        int id = c.getResources().getIdentifier(fileName, folderName, c.getPackageName());
        if (id == 0) {
            return;
        }
        try (InputStream in = c.getResources().openRawResource(id); Scanner scanner = new Scanner(in, "UTF-8")) {
            JSONObject all = new JSONObject(scanner.useDelimiter("\\A").next());
            if (all.has(sdkName)) {
                values = all.getJSONObject(sdkName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getString(String key, String defVal) {
        return values.optString(key, defVal);
    }

    public void setString(String key, String value) {
        try {
            values.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
