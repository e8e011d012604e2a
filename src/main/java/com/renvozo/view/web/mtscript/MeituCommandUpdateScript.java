/*
 * Registers a callback on UpdateHelper and then starts an asynchronous update check. When an
 * update is found, the callback opens its URL from the page's activity.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.uxkit.util.codingUtil.ActivityUtils;
import com.renvozo.meitupic.community.CommunityScript;
import com.renvozo.meitupic.framework.dialog.listener.UpdateHelper;
import com.renvozo.pushagent.bean.UpdateData;
import com.renvozo.webview.core.CommonWebView;

/**
 * mtcommand://updateVersion: asks the update service for a newer version and, when there is one,
 * opens where it is got (the app market or its download page).
 */
public class MeituCommandUpdateScript extends AppScript {

    MeituCommandUpdateScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    public static CommunityScript getMeituCommandUpdateScriptInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new MeituCommandUpdateScript(activity, webView, uri);
    }

    @Override
    boolean run(final Activity activity) {
        // The callback is set before the fetch starts, so a quick answer is not missed.
        UpdateHelper.setCallback(new UpdateHelper.UpdateCallback() {
            @Override
            public void onUpdate(final UpdateData updateData) {
                // runOnUiThreadIfAlive moves the open onto the UI thread and skips it once the
                // activity is gone.
                ActivityUtils.runOnUiThreadIfAlive(activity, () -> UpdateHelper.openUpdateUrl(updateData, activity));
            }

            @Override
            public void onError(int statusCode) {
            }
        });
        UpdateHelper.getInstance().fetchUpdateAsync();
        // true means only that the check was started.
        return true;
    }

    @Override
    public boolean shouldFinishActivity() {
        return false;
    }
}
