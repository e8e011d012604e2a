/*
 * Shows the link's content parameter as a toast and leaves the page as it is.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.meitupic.community.CommunityScript;
import com.renvozo.webview.core.CommonWebView;

/**
 * mtxx://toast?content=...: shows the text as a toast.
 */
public class MTXXToastScript extends AppScript {

    MTXXToastScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    public static CommunityScript getMTXXToastScriptInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new MTXXToastScript(activity, webView, uri);
    }

    @Override
    boolean run(Activity activity) {
        String content = getParam("content");
        // A missing or empty content shows nothing and makes run return false, which execute
        // passes on.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        ToastUtil.show(content);
        return true;
    }

    @Override
    public boolean shouldFinishActivity() {
        return false;
    }
}
