/*
 * All install checks answer false, so share with a callback always reports onNotInstalled and with
 * no callback does nothing. The static helpers check whether an activity is still usable and open
 * the store search.
 */
package com.mt.mtxx.mtxx.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Shares to Meipai through its SDK. The Meipai SDK is not part of this app, so Meipai never
 * counts as installed and a share asks the user to get it.
 */
public class ShareUtils {
    private final Activity activity;

    public ShareUtils(Activity activity) {
        this.activity = activity;
    }

    public boolean isMeipaiInstalled() {
        return false;
    }

    public boolean isAppInstalled() {
        return isMeipaiInstalled();
    }

    /**
     * @param shareFlag where the share started (see ShareStatistics)
     */
    public void share(String imagePath, String text, ShareCallback callback, int shareFlag, boolean statistics) {
        if (callback == null) {
            // With no callback there is nobody to tell, so the call ends here.
            return;
        }
        if (!isMeipaiInstalled()) {
            callback.onNotInstalled();
        }
    }

    public void shareToMeipai(String imagePath, String text, ShareCallback callback, int shareFlag, boolean statistics) {
        share(imagePath, text, callback, shareFlag, statistics);
    }

    public static boolean isActivityAlive(Activity activity) {
        // isDestroyed exists from API 17 (JELLY_BEAN_MR1); on older versions only isFinishing is
        // checked.
        return activity != null && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }

    public static boolean isActivityValid(Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean canShowDialog(Activity activity) {
        return isActivityAlive(activity);
    }

    /**
     * Opens the app store's search for Meipai.
     */
    public static void goToDownload(Activity activity) {
        try {
            // The store search runs in the caller's task; when no app handles the market scheme,
            // the exception is dropped and nothing opens.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=meipai")));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static void downloadApp(Activity activity) {
        goToDownload(activity);
    }

    public interface ShareCallback {
        /**
         * Default no-op bodies leave errorCall as the only abstract method, so callers can
         * implement just that one, even as a lambda.
         */
        default void onNotInstalled() {
        }

        default void onComplete() {
        }

        void errorCall(String errorCode);
    }
}
