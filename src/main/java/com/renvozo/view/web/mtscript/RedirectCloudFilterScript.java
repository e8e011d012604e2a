/*
 * Opens the cloud filter screen when a page follows its link. The factory gives callers a
 * CommunityScript, and run does the launch.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.meitupic.community.CommunityScript;
import com.renvozo.meitupic.modularcloudfilter.api.CloudFilterApi;
import com.renvozo.webview.core.CommonWebView;

/**
 * meituxiuxiu://sketchselfie: opens the cloud filter.
 */
public class RedirectCloudFilterScript extends AppScript {

    RedirectCloudFilterScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    public static CommunityScript getRedirectCloudFilterScriptInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new RedirectCloudFilterScript(activity, webView, uri);
    }

    @Override
    boolean run(Activity activity) {
        // No parameter of the link is read here; null goes in as the second argument, and the
        // API's result is returned unchanged.
        return CloudFilterApi.startCloudFilter(activity, null);
    }
}
