/*
 * Follows a third-party login from the account web page to the Facebook activity and back.
 * MTAccount.login starts the page, the page's fragment asks for a login, and a
 * WeakPlatformListener delivers the platform's answer to the page's web view. The Facebook access
 * token is global state, so it is set just before the answer and cleared right after.
 */
package com.renvozo.meitupic.framework.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.facebook.AccessToken;

import com.renvozo.library.account.activity.AccountSdkWebViewActivity;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.webview.AccountSdkWebViewFragment;
import com.renvozo.libmtsns.Facebook.PlatformFacebook;
import com.renvozo.libmtsns.framwork.SnsManager;
import com.renvozo.libmtsns.framwork.model.ErrorInfo;
import com.renvozo.mtxx.R;
import com.renvozo.webview.core.CommonWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** The account page's third-party login: the app answers it through the SNS platform and hands the token back. */
@RunWith(RobolectricTestRunner.class)
public class AccountPlatformLoginListenerTest {

    @Test
    public void theAccountPageLoginGoesThroughThePlatformAndTheTokenBackToThePage() {
        // With frames paused, idling the main looper can finish instead of running animation
        // frames without end.
        ShadowChoreographer.setPaused(true); // the page's spinner never stops
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MTAccount.login(home);
        // The page is built from the intent that MTAccount.login started.
        AccountSdkWebViewActivity page = Robolectric.buildActivity(AccountSdkWebViewActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        AccountSdkWebViewFragment fragment = (AccountSdkWebViewFragment) page.getSupportFragmentManager().getFragments().get(0);
        fragment.onSizeChanged(3); // the page asks for a Facebook login
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.facebook.FacebookActivity", shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // Facebook answers with its token: the listener hands it to the page's login callback.
        WebView web = page.findViewById(R.id.accountsdk_scroll_webview);
        // The listener is built directly on the page and given the page's web view and the same
        // login type the fragment asked for.
        WeakPlatformListener answer = new WeakPlatformListener(page);
        answer.setWebView((CommonWebView) web);
        answer.setLoginType(3);
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "user", null, null, null, null, null, null));
        answer.onStatus(SnsManager.getPlatform(page, PlatformFacebook.class), 0, new ErrorInfo(0, "ok"));
        // Clearing the token keeps it from reaching other tests.
        AccessToken.setCurrentAccessToken(null);
        // The token reaches the page inside the URL the web view loads last.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("fb-token"));
    }
}
