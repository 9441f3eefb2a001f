/*
 * Fetches community information for one server by posting the game id, server id, channel id and a
 * language tag to a URL read from the SDK properties. A response whose returnCode is "000" has its
 * data field saved through ForumUtils and passed to the callback, and any other code or a parse
 * error calls onFail. A failed request is retried on the main looper every 2 seconds. The retry
 * counter is static, so overlapping calls share one retry budget.
 */
package com.uu.community;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.uu.okhttp.CommonOkHttpClient;
import com.uu.okhttp.exception.OkHttpException;
import com.uu.okhttp.listener.DisposeDataHandle;
import com.uu.okhttp.listener.DisposeDataListener;
import com.uu.okhttp.request.CommonRequest;
import com.uu.okhttp.request.RequestParams;
import com.uu.uuinvite.utils.Utils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * @Description 获取社区信息
 */
public class CommunityHttpRequset {
    // Retries after a failed request; once three have failed the caller is told.
    private static int retryCount = 0;

    /**
     * Errors raised while building or posting the request are only printed in the outer catch, so
     * the callback is never told about them.
     */
    public static void getCommunityInfo(Context context, String serverId, CommunityCallback communityCallback) {
        try {
            String url = Utils.getPropertiesParameter(context, "SDK_GET_COMMMUNITY_URL");
            String gameId = Utils.getMetaParam(context, "UUGameId");

            RequestParams requestParams = new RequestParams();
            requestParams.put("gameId", gameId);
            requestParams.put("serverId", serverId);
            String channelId = Utils.getMetaParam(context, "UUChannelId");
            requestParams.put("channelId", channelId);
            // Chinese locales are sent as script tags: zh with HK, MO or TW becomes "zh-Hant", and
            // zh with any other country (e.g. CN) becomes "zh-Hans". Other languages such as "en"
            // are sent unchanged.
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            if (language.equalsIgnoreCase("zh")) {
                if (country.equalsIgnoreCase("HK")) {
                    language = "zh-Hant";
                } else if (country.equalsIgnoreCase("MO")) {
                    language = "zh-Hant";
                } else if (country.equalsIgnoreCase("TW")) {
                    language = "zh-Hant";
                } else {
                    language = "zh-Hans";
                }
            }
            requestParams.put("language", language);
            Log.d("uu_forum", "getCommunityInfo: " + language);
            Log.d("uu_forum", "getCommunityInfo gameID: " + gameId);
            Log.d("uu_forum", "getCommunityInfo serverId: " + serverId);
            Log.d("uu_forum", "getCommunityInfo channelid: " + channelId);

            CommonOkHttpClient.post(CommonRequest.createPostRequest(url, requestParams), new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    Log.d("uu_forum", "onSuccess responseObj: " + responseObj);
                    // Any response from the server resets the shared counter, so a later failure
                    // starts again with the full set of retries.
                    retryCount = 0;
                    // An empty body returns here without calling the callback at all.
                    if (TextUtils.isEmpty("" + responseObj)) {
                        Log.d("uu_forum", "commonunity信息获取失败");
                        return;
                    }
                    JSONObject json = null;
                    try {
                        json = new JSONObject(responseObj.toString());
                        // Only returnCode "000" counts as success. The data is saved before the
                        // callback runs, so a callback that reads the stored info already sees the
                        // new value.
                        if (json.optString("returnCode").equals("000")) {
                            String data = json.optString("data");
                            ForumUtils.saveCommunityInfo(context, data);
                            if (communityCallback != null) {
                                communityCallback.onSuccess(data);
                            }
                        } else if (communityCallback != null) {
                            communityCallback.onFail();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (communityCallback != null) {
                            communityCallback.onFail();
                        }
                    }
                }

                @Override
                public void onFailure(Object responseObj) {
                    // The failure payload is cast to OkHttpException to get its message.
                    Log.d("uu_forum", "onFailure responseObj: " + ((OkHttpException) responseObj).getEmsg());
                    // With the counter starting at 0, the first three failures raise it to 1, 2
                    // and 3 and each schedules a retry. The fourth failure makes it 4, which is
                    // over 3, so it resets and reports onFail.
                    if (++retryCount > 3) {
                        retryCount = 0;
                        if (communityCallback != null) {
                            communityCallback.onFail();
                        }
                        return;
                    }
                    // The retry calls the whole method again with the same arguments, so the URL
                    // and meta values are read again from configuration.
                    Handler handler = new Handler(Looper.getMainLooper());   // 获取控制权跑到主线程
                    handler.postDelayed(new Runnable() {    //延迟2秒
                        public void run() {
                            getCommunityInfo(context, serverId, communityCallback);
                        }
                    }, 2000);
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
