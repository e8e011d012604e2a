/*
 * Opens the member center screen from the page's activity and keeps the inherited
 * shouldFinishActivity.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.account.MemberCenterActivity;
import com.renvozo.meitupic.community.CommunityScript;
import com.renvozo.webview.core.CommonWebView;

/**
 * meituxiuxiu://memberCenter: opens the member center.
 */
public class MemberCenterScript extends AppScript {

    MemberCenterScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    public static CommunityScript getMemberCenterScriptInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new MemberCenterScript(activity, webView, uri);
    }

    @Override
    boolean run(Activity activity) {
        // run always returns true, since startMemberCenterActivity gives nothing to check.
        MemberCenterActivity.startMemberCenterActivity(activity);
        return true;
    }
}
