/*
 * Integer codes for the shareType argument of UUSDKInvite.shareInviteUrl.
 */
package com.uu.uuinvite.config;

public class Constant {
    public static final int SYSTEM_SHARE = 0;
    public static final int FACEBOOK_SHARE = 1;
    public static final int LINE_SHARE = 2;
    public static final int TWITTER = 3;
}
