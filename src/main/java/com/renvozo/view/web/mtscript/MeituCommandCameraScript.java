/*
 * Builds a camera intent marked with key_from_other_to_camera and starts it for a result with
 * request code 502, so the activity's onActivityResult must match that code to receive the photo.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renvozo.meitupic.community.CommunityScript;
import com.renvozo.meitupic.framework.helper.CameraNavigator;
import com.renvozo.webview.core.CommonWebView;

/**
 * mtcommand://camera: opens the camera to take a picture for the page (request 502).
 */
public class MeituCommandCameraScript extends AppScript {

    MeituCommandCameraScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    public static CommunityScript getMeituCommandCameraScriptInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new MeituCommandCameraScript(activity, webView, uri);
    }

    @Override
    boolean run(Activity activity) {
        Intent intent = CameraNavigator.buildCameraIntent(1, new Intent().putExtra("key_from_other_to_camera", true), 1);
        // buildCameraIntent may give null; then nothing starts and run returns false.
        if (intent == null) {
            return false;
        }
        activity.startActivityForResult(intent, 502);
        return true;
    }

    @Override
    public boolean shouldFinishActivity() {
        return false;
    }
}
