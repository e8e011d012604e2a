/*
 * Common base for the link scripts: execute checks the activity first and then calls the
 * subclass's run, whose result becomes execute's return value.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.uxkit.util.codingUtil.ActivityUtils;
import com.renvozo.meitupic.community.CommunityScript;
import com.renvozo.webview.core.CommonWebView;

/**
 * Base of the scripts the web router (WebActionRouter, through ModuleLauncher) creates for the
 * app's own links: each runs once a second at most, and only while its activity is alive.
 */
abstract class AppScript extends CommunityScript {

    AppScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    /**
     * @return whether the link did what it asks
     */
    abstract boolean run(Activity activity);

    @Override
    public boolean execute() {
        Activity activity = getActivity();
        // The && short-circuits, so run never sees a dead or missing activity, and execute returns
        // false without acting.
        return ActivityUtils.isAlive(activity) && run(activity);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return true;
    }
}
