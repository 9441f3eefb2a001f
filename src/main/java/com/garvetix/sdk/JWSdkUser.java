/*
 * Holds the values a channel SDK reports for a signed-in user. Setters fill the first six fields
 * as the SDK supplies them, and getters read every field back. The time stamp is fixed once, when
 * the object is built.
 */
package com.garvetix.sdk;

/**
 * The user signed in through the channel SDK. Values the SDK does not give stay empty.
 */
public class JWSdkUser {
    /**
     * Each field starts as the empty string, not null, so a getter returns "" for any value that
     * was never set.
     */
    private String userId = "";
    private String token = "";
    private String channelId = "";
    private String gameUin = "";
    private String qdkey = "";
    private String qdcode = "";
    private String sign = "";
    private String sessionId = "";
    private String appId = "";
    private String userName = "";
    private String openId = "";
    private String userType = "";
    private String account = "";
    private String version = "";
    /** Seconds since the epoch when the user signed in. */
    private final String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getChannelId() { return channelId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public String getGameUin() { return gameUin; }
    public void setGameUin(String gameUin) { this.gameUin = gameUin; }
    public String getQdkey() { return qdkey; }
    public void setQdkey(String qdkey) { this.qdkey = qdkey; }
    public String getQdcode() { return qdcode; }
    public void setQdcode(String qdcode) { this.qdcode = qdcode; }
    /**
     * sign through version have no setters below, so in this class they keep the empty string.
     */
    public String getSign() { return sign; }
    public String getSessionId() { return sessionId; }
    public String getAppId() { return appId; }
    public String getUserName() { return userName; }
    public String getOpenId() { return openId; }
    public String getUserType() { return userType; }
    public String getAccount() { return account; }
    public String getVersion() { return version; }
    /**
     * The value is in whole seconds, truncated: an object built at 1,234,567 ms gives "1234".
     */
    public String getTimeStamp() { return timeStamp; }
}
