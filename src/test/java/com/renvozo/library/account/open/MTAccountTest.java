/*
 * Checks that MTAccount.login starts AccountSdkWebViewActivity and that this page loads the
 * account web UI with the client information header. The intent that login starts is replayed into
 * a Robolectric-built page activity. Simulated time on the main looper is then advanced until the
 * page's web view records a load.
 */
package com.renvozo.library.account.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.AccountSdkWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** Logging in opens the account web page over the app's web view. */
@RunWith(RobolectricTestRunner.class)
public class MTAccountTest {

    @Test
    public void loginOpensTheAccountWebPageWithTheClientInfo() {
        ShadowChoreographer.setPaused(true); // the page's loading spinner never stops
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MTAccount.login(host);
        // Takes the intent login handed to startActivity, so the page below is built with the same
        // extras.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AccountSdkWebViewActivity.class.getName(), started.getComponent().getClassName());

        Activity page = Robolectric.buildActivity(AccountSdkWebViewActivity.class, started).setup().get();
        ShadowWebView webView = shadowOf((WebView) page.findViewById(R.id.accountsdk_scroll_webview));
        // Advances simulated time at most 100 × 20 ms, about 2 seconds, and stops as soon as the
        // web view has a URL, because the load can happen in a delayed task.
        for (int i = 0; i < 100 && webView.getLastLoadedUrl() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The URL is the failure message, so a wrong page shows what was loaded.
        assertTrue(webView.getLastLoadedUrl(), webView.getLastLoadedUrl().endsWith("/H5/MTAccountWebUI/index.html"));
        // The header value is JSON, and it must carry the SDK's client_id.
        assertTrue(webView.getLastAdditionalHttpHeaders().get("MTAppClientInfo").contains("\"client_id\":\"account-client\""));
    }
}
