/*
 * Drives FeatureLinkHelper.openWebView against a bare Robolectric host activity, then follows the
 * started intent into WebViewActivity to see which URL its fragment's web view loads.
 * getNextStartedActivity removes intents in order. The null check after the first call therefore
 * also keeps the second assertion from reading a leftover intent.
 */
package com.renvozo.business.ads.meitu.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.renvozo.business.ads.meitu.MtbResources;
import com.renvozo.business.ads.meitu.ui.activity.WebViewActivity;
import com.renvozo.business.ads.meitu.ui.fragment.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeatureLinkHelperTest {

    /** A click link of type 1 opens the landing page in the ad web screen; without a page id nothing opens. */
    @Test
    public void clickLinkOpensLandingWebViewFragment() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Uri.encode percent-encodes the page inside web_url. Comparing the raw string with the
        // web view's last loaded URL checks that it arrives decoded.
        String page = "http://127.0.0.1:1/landing";

        FeatureLinkHelper.openWebView(host, Uri.parse("mtec://webview?web_url=" + Uri.encode(page)), "2", "7", "e", "r");
        assertNull(shadowOf(host).getNextStartedActivity());

        FeatureLinkHelper.openWebView(host, Uri.parse("mtec://webview?page_id=p1&web_url=" + Uri.encode(page)), "2", "7", "e", "r");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());

        // Building the activity with setup runs its lifecycle far enough that the fragment's view
        // exists and has loaded the URL.
        WebViewActivity landing = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebViewFragment fragment = (WebViewFragment) landing.getFragmentManager().findFragmentById(MtbResources.id.mtb_webview_fragment);
        // The web view is looked up by a resource id inside the fragment's own view, so a layout
        // change there breaks the cast or returns null.
        WebView webView = (WebView) fragment.getView().findViewById(com.renvozo.business.ads.meitu.R.id.common_webview);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
    }
}
