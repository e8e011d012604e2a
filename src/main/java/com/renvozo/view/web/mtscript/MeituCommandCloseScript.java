/*
 * Finishes the activity hosting the page when the link arrives.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.meitupic.community.CommunityScript;
import com.renvozo.webview.core.CommonWebView;

/**
 * mtcommand://close: closes the page.
 */
public class MeituCommandCloseScript extends AppScript {

    MeituCommandCloseScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    public static CommunityScript getMeituCommandCloseScriptInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new MeituCommandCloseScript(activity, webView, uri);
    }

    @Override
    boolean run(Activity activity) {
        // run finishes the activity itself. execute has already checked that it is alive, so
        // finish is never called on a dead one.
        activity.finish();
        return true;
    }

    @Override
    public boolean shouldFinishActivity() {
        return false;
    }
}
