/*
 * Starts the account web activity for an AccountSdkExtra and maps short page references to local
 * paths of the MTAccountWebUI module.
 */
package com.renvozo.library.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.utils.MTCommandWebH5Utils;

/**
 * The account web page (login and the account pages it links to).
 */
public class AccountSdkWebViewActivity extends BaseAccountSdkWebViewActivity {

    /** Index page of the web module the last account screen came from; third-party logins return to it. */
    private static String redirectUrl;

    /**
     * Opens the page of the extra; a request code of -1 asks for no result.
     */
    public static void start(Activity activity, AccountSdkExtra extra, int requestCode) {
        // This field is overwritten on every start and shared by all instances. getRedirectUrl
        // therefore reports the title of the most recent extra, or null before any start.
        redirectUrl = extra.title;
        Intent intent = new Intent(activity, AccountSdkWebViewActivity.class);
        intent.putExtra(AccountSdkExtra.class.getSimpleName(), extra);
        // Any other value, including 0, starts the activity for a result with that code.
        if (requestCode == -1) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static String getRedirectUrl() {
        return redirectUrl;
    }

    /**
     * A page of the account web module as a local file path: a url without scheme is taken
     * relative to the module, a "#" route is opened on its index page.
     */
    public static String toLocalUrl(String url) {
        if (TextUtils.isEmpty(url) || !TextUtils.isEmpty(Uri.parse(url).getScheme())) {
            return url;
        }
        if (url.startsWith("#")) {
            // For example, "#/bind" becomes the default index path followed by "#/bind".
            return AccountSdkExtra.getDefaultIndexPath() + url;
        }
        return MTCommandWebH5Utils.getAbsoluteIndexPath("MTAccountWebUI", url);
    }
}
