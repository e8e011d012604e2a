/* Stand-in for the QQ Connect SDK (not served by any registry): only the members the sns part calls. A share ends as cancelled through the listener it was given. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

public class Tencent {
    private String accessToken;
    private long expiresTime;
    private String openId;

    /**
     * Both arguments are ignored: each call returns a new instance with no token, open id or
     * expiry, unlike the QQ SDK, which uses the app id.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** expiresIn is in seconds from now. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds = TextUtils.isEmpty(expiresIn) ? 0 : Long.parseLong(expiresIn);
        expiresTime = System.currentTimeMillis() + seconds * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId) && System.currentTimeMillis() < expiresTime;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }
}
