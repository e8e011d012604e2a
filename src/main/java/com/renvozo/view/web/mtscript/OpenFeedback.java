/*
 * Starts FeedbackActivity with a plain explicit intent from the page's activity and keeps the
 * inherited shouldFinishActivity.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renvozo.feedback.feedback.FeedbackActivity;
import com.renvozo.meitupic.community.CommunityScript;
import com.renvozo.webview.core.CommonWebView;

/**
 * meituxiuxiu://feedBack: opens the feedback screen.
 */
public class OpenFeedback extends AppScript {

    OpenFeedback(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    public static CommunityScript getOpenFeedbackInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new OpenFeedback(activity, webView, uri);
    }

    @Override
    boolean run(Activity activity) {
        // No extras are passed; run returns true once the start is asked for.
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
        return true;
    }
}
