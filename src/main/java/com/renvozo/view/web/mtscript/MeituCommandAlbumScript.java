/*
 * Starts the album picker on the page's activity, passing the values as they stand.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.meitupic.community.CommunityScript;
import com.renvozo.meitupic.framework.helper.CameraNavigator;
import com.renvozo.webview.core.CommonWebView;

/**
 * mtcommand://photolib: opens the album to pick one picture for the page (from 6, request 6).
 */
public class MeituCommandAlbumScript extends AppScript {

    MeituCommandAlbumScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    public static CommunityScript getMeituCommandAlbumScriptInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new MeituCommandAlbumScript(activity, webView, uri);
    }

    @Override
    boolean run(Activity activity) {
        // run reports success as soon as the picker is asked for; the call gives nothing to check
        // and no result is awaited here.
        CameraNavigator.openAlbumForResult(activity, 0, 6, 6, null);
        return true;
    }

    @Override
    public boolean shouldFinishActivity() {
        return false;
    }
}
