/* Stand-in for the Weibo SDK (not served by any registry): only the members the sns part calls. No Weibo app is ever found, and an authorization ends as cancelled. */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.WbAppInfo;

public class WeiboAppManager {
    private static final WeiboAppManager INSTANCE = new WeiboAppManager();

    public static WeiboAppManager getInstance(Context context) {
        return INSTANCE;
    }

    /** No Weibo app is installed. */
    public WbAppInfo getWbAppInfo() {
        return null;
    }
}
