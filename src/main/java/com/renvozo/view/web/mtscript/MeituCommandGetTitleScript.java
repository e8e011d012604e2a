/*
 * Copies the link's title parameter onto the hosting activity's title.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.meitupic.community.CommunityScript;
import com.renvozo.webview.core.CommonWebView;

/**
 * mtcommand://setWebviewHeader?title=...: shows the page's title on its screen.
 */
public class MeituCommandGetTitleScript extends AppScript {

    MeituCommandGetTitleScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    public static CommunityScript getMeituCommandGetTitleScriptInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new MeituCommandGetTitleScript(activity, webView, uri);
    }

    @Override
    boolean run(Activity activity) {
        // Unlike the toast script there is no empty check: whatever getParam gives is passed to
        // setTitle as is, and run always returns true.
        activity.setTitle(getParam("title"));
        return true;
    }

    @Override
    public boolean shouldFinishActivity() {
        return false;
    }
}
