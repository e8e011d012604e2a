/*
 * Reads the token and optional shapeID parameters from the link and forwards them to
 * ModuleLauncher's event report, choosing the overload by whether shapeID is present.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.meitupic.community.CommunityScript;
import com.renvozo.webview.core.CommonWebView;

/**
 * mtxx://count_appsflyer?token=...[&shapeID=...]: reports the event through the app's statistics hook.
 */
public class MTXXCountAppsFlyerScript extends AppScript {

    MTXXCountAppsFlyerScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    public static CommunityScript getMTXXCountAppsFlyerScriptInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new MTXXCountAppsFlyerScript(activity, webView, uri);
    }

    @Override
    boolean run(Activity activity) {
        String token = getParam("token");
        // Without a token nothing is reported and run returns false.
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        String shapeId = getParam("shapeID");
        // An empty shapeID is treated like a missing one, so token-only links use the two-argument
        // call.
        if (TextUtils.isEmpty(shapeId)) {
            ModuleLauncher.reportAppsFlyerEvent(activity, token);
        } else {
            ModuleLauncher.reportAppsFlyerEvent(activity, token, shapeId);
        }
        return true;
    }

    @Override
    public boolean shouldFinishActivity() {
        return false;
    }
}
