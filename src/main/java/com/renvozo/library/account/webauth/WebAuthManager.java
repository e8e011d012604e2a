/*
 * A single instance writes or overwrites an access_token cookie on the address getEnvironmentUrl
 * returns, so the cookie follows the chosen environment.
 */
package com.renvozo.library.account.webauth;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.renvozo.library.account.util.AccountSdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keeps the login of the web pages in step with the app's: the access token is set as a cookie
 * of the account server until the token expires (epoch seconds).
 */
public class WebAuthManager {

    private static final WebAuthManager INSTANCE = new WebAuthManager();

    public static WebAuthManager getInstance() {
        return INSTANCE;
    }

    public void syncToken(String accessToken, long expiresAt) {
        // An empty token leaves any existing cookie alone; clearCookies is the way to remove it.
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Seconds become milliseconds for Date, so expiresAt 90 gives 90000 ms. The result is
        // formatted in GMT, as the cookie expires attribute expects.
        CookieManager.getInstance().setCookie(AccountSdk.getEnvironmentUrl(),
                "access_token=" + accessToken + "; expires=" + format.format(new Date(expiresAt * 1000L)));
    }

    public void clearCookies() {
        // An empty value with an expiry already past makes the cookie manager drop the cookie.
        CookieManager.getInstance().setCookie(AccountSdk.getEnvironmentUrl(),
                "access_token=; expires=Thu, 01 Jan 1970 00:00:00 GMT");
    }
}
