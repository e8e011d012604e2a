/*
 * Starts the app's web screen for the page named in the link's "url" parameter. Code outside the
 * package gets an instance only through the static factory, typed as a CommunityScript. run reads
 * the parameter and starts the screen.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.meitupic.community.CommunityScript;
import com.renvozo.meitupic.framework.web.WebviewH5Activity;
import com.renvozo.webview.core.CommonWebView;

/**
 * meituxiuxiu://webview?url=...: opens the page at url in the app's web screen.
 */
public class OpenWebviewScript extends AppScript {

    OpenWebviewScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    public static CommunityScript getOpenWebviewScriptInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new OpenWebviewScript(activity, webView, uri);
    }

    @Override
    boolean run(Activity activity) {
        String url = getParam("url");
        // An absent parameter and an empty one both end here with false, and no screen is started.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        activity.startActivity(new Intent(activity, WebviewH5Activity.class).putExtra("EXTRA_ONLINE_HTML_FILE", url));
        return true;
    }
}
