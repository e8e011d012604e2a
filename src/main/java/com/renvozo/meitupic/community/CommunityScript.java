package com.renvozo.meitupic.community;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.MTScript;

/**
 * Base for web-bridge scripts that the bridge launchers create by reflection; callers check
 * isAvailable before use.
 */
public abstract class CommunityScript extends MTScript implements MeituSchemeAction {

    public CommunityScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    /**
     * 是否可用
     */
    public abstract boolean isAvailable();

    /**
     * A script that opened another screen closes the page it came from.
     */
    @Override
    public boolean shouldFinishActivity() {
        return true;
    }
}
