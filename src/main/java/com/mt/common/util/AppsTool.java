/*
 * Thin static helpers about other apps. Version lookups go through PackageUtils, and market and
 * download links become ACTION_VIEW intents started in a new task. The dialog call is passed
 * straight to DialogUtils, and nothing is kept between calls.
 */
package com.mt.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.mt.ui.dialog.DialogUtils;
import com.mt.util.app.PackageUtils;

/**
 * Other apps: installed versions, the app market, download links, and a simple two-button dialog.
 */
public class AppsTool {

    /** Download links open in the browser. */
    public static final int DOWNLOAD_IN_BROWSER = 0;

    /**
     * @return the installed version code of the package, 0 when it is not installed
     */
    public static int checkAppInstalled(Context context, String packageName) {
        // Any result above 0 means the package is installed, since PackageUtils yields 0 when the
        // package lookup fails.
        return PackageUtils.getPackageVersionCode(context, packageName);
    }

    public static int getAppVersionCode(Context context, String packageName) {
        return PackageUtils.getPackageVersionCode(context, packageName);
    }

    public static void openMarket(Context context, String packageName) {
        // The market scheme leaves the choice of store to the system; startActivity throws
        // ActivityNotFoundException when no installed app handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets this call work from a non-activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static int getDownloadOption() {
        // Always DOWNLOAD_IN_BROWSER, the only option this class defines.
        return DOWNLOAD_IN_BROWSER;
    }

    public static void openDownloadUrl(Context context, String url, int option) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showSimpleDialog(Activity activity, String title, String message,
                                        String positiveText, DialogInterface.OnClickListener positiveListener,
                                        String negativeText, DialogInterface.OnClickListener negativeListener,
                                        DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
        // All nine arguments go through unchanged; DialogUtils builds, shows and returns the
        // dialog.
        DialogUtils.showDialog(activity, title, message, positiveText, positiveListener, negativeText,
                negativeListener, cancelListener, cancelable);
    }
}
