/*
 * Sends the user back to MainActivity through its startMainActivity helper, keeping the inherited
 * shouldFinishActivity.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.meitupic.community.CommunityScript;
import com.renvozo.mtxx.MainActivity;
import com.renvozo.webview.core.CommonWebView;

/**
 * meituxiuxiu://home: back to the home screen.
 */
public class OpenHome extends AppScript {

    OpenHome(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    public static CommunityScript getOpenHomeInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new OpenHome(activity, webView, uri);
    }

    @Override
    boolean run(Activity activity) {
        // run always returns true; the helper gives nothing to check.
        MainActivity.startMainActivity(activity);
        return true;
    }
}
