/*
 * Ends the page with RESULT_OK and carries the whole link as the result Intent's data, so the
 * caller can read its query itself.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renvozo.meitupic.community.CommunityScript;
import com.renvozo.webview.core.CommonWebView;

/**
 * mtcommand://result?...: the page ends with its result: the link itself is handed back as the data.
 */
public class MeituCommandResultScript extends AppScript {

    MeituCommandResultScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    public static CommunityScript getMeituCommandResultScriptInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new MeituCommandResultScript(activity, webView, uri);
    }

    @Override
    boolean run(Activity activity) {
        // setResult has to come before finish, or the caller would get no result.
        activity.setResult(Activity.RESULT_OK, new Intent().setData(protocolUri));
        activity.finish();
        return true;
    }

    @Override
    public boolean shouldFinishActivity() {
        return false;
    }
}
