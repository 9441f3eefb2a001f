package com.uu100.share;

import android.app.Activity;
import android.content.Intent;

import com.uu100.share.listener.SDKShareListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the share SDK. The system share really starts the chooser; Facebook, Line and
 * Twitter are apps this machine lacks, so their shares are recorded in {@link #shares}, printed
 * and reported as done.
 */
public class UUShareSDK {
    private static final UUShareSDK instance = new UUShareSDK();
    public static final List<String> shares = new ArrayList<>();

    public static UUShareSDK getInstance() {
        return instance;
    }

    private void record(String line, SDKShareListener listener) {
        shares.add(line);
        System.out.println("Share " + line);
        listener.shareSuccess(line);
    }

    public void SDKShareBySystem(Activity activity, String json, SDKShareListener listener) throws JSONException {
        JSONObject params = new JSONObject(json);
        String text = (params.optString("content") + " " + params.optString("shareUrl")).trim();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, null));
        record("system " + text, listener);
    }

    public void FBShareContentURL(Activity activity, String content, String url, SDKShareListener listener) {
        record("facebook " + content + " " + url, listener);
    }

    public void shareToLine(Activity activity, String url, String title, String content, SDKShareListener listener) {
        record("line " + title + " " + content + " " + url, listener);
    }

    public void shareToTwitter(Activity activity, String url, String title, String content, SDKShareListener listener) {
        record("twitter " + title + " " + content + " " + url, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
