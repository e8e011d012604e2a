/*
 * Starts a new Facebook authorization when run. It fetches the Facebook platform from SnsManager,
 * logs out any current authorization, and launches an AuthorizeRequest whose listener receives the
 * outcome.
 */
package com.renvozo.meitupic.framework.account;

import android.app.Activity;

import com.renvozo.libmtsns.Facebook.PlatformFacebook;
import com.renvozo.libmtsns.framwork.SnsManager;
import com.renvozo.libmtsns.framwork.platform.PlatformListener;

/**
 * Starts Facebook authorization with the given listener.
 */
final class FacebookAuthorizeRunnable implements Runnable {
    final Activity activity;
    /**
     * Receives the result of the authorization launched in run.
     */
    final PlatformListener shareListener;

    FacebookAuthorizeRunnable(Activity activity, PlatformListener shareListener){
        this.activity  = activity;
        this.shareListener = shareListener;
    }

    @Override
    public void run() {
        // The cast relies on SnsManager returning a PlatformFacebook for that class.
        PlatformFacebook facebook = (PlatformFacebook) SnsManager
                .getPlatform(activity, PlatformFacebook.class);
        // An existing authorization is logged out first, so authorize always begins a new login.
        if (facebook.isAuthorized()) {
            facebook.logout();
        }
        PlatformFacebook.AuthorizeRequest request = new PlatformFacebook.AuthorizeRequest();
        // The listener given at construction is the only one told of the result.
        request.listener = shareListener;
        facebook.launch(request);
    }
}
