/* Stand-in for the Weibo SDK (not served by any registry): only the members the sns part calls. No Weibo app is ever found, and an authorization ends as cancelled. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String token = "";
    private String refreshToken = "";
    private String uid = "";
    private long expiresTime;
    private final Bundle bundle = new Bundle();

    public Oauth2AccessToken() {
    }

    /** expiresIn is in seconds from now. */
    public Oauth2AccessToken(String token, String expiresIn) {
        this.token = token;
        long seconds = TextUtils.isEmpty(expiresIn) ? 0 : Long.parseLong(expiresIn);
        expiresTime = seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000;
    }

    /** A session is valid with a token that has not expired. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
    }

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getRefreshToken() { return refreshToken; }
    public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }
    public long getExpiresTime() { return expiresTime; }
    public void setExpiresTime(long expiresTime) { this.expiresTime = expiresTime; }
    public String getUid() { return uid; }
    public Bundle getBundle() { return bundle; }
}
