/*
 * Sends a web link to the auto beautify module. The factory hands out instances as a
 * CommunityScript, and run adds no checks of its own.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.meitupic.community.CommunityScript;
import com.renvozo.webview.core.CommonWebView;

/**
 * meituxiuxiu://AutoBeauty: opens the auto beautify module (false while the build lacks it).
 */
public class RedirectAutoBeautyScript extends AppScript {

    RedirectAutoBeautyScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    public static CommunityScript getRedirectAutoBeautyScriptInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new RedirectAutoBeautyScript(activity, webView, uri);
    }

    @Override
    boolean run(Activity activity) {
        // The launcher's result is returned as it is, so false here means the module was not
        // opened.
        return ModuleLauncher.startAutoBeauty(activity);
    }
}
