package com.uu.community;

/**
 * The result of CommunityHttpRequset.getCommunityInfo.
 */
public interface CommunityCallback {
    void onSuccess(String data);

    void onFail();
}
