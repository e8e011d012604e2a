/*
 * Starts the account login from the page's activity through MTAccount.login and stays on the page.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.open.MTAccount;
import com.renvozo.meitupic.community.CommunityScript;
import com.renvozo.webview.core.CommonWebView;

/**
 * mtcommand://login: opens the account login over the page.
 */
public class MeituCommandLoginScript extends AppScript {

    MeituCommandLoginScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    public static CommunityScript getMeituCommandLoginScriptInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new MeituCommandLoginScript(activity, webView, uri);
    }

    @Override
    boolean run(Activity activity) {
        // run returns true once login is asked for; whether the user signs in is not known here.
        MTAccount.login(activity);
        return true;
    }

    @Override
    public boolean shouldFinishActivity() {
        return false;
    }
}
