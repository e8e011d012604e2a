package com.renvozo.library.account.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.renvozo.http.LocalServer;
import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.AccountSdkWebViewActivity;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.utils.MTCommandWebH5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Logging in opens the account web page over the app's web view. */
@RunWith(RobolectricTestRunner.class)
public class MTAccountTest {

    @Test
    public void loginOpensTheAccountWebPageWithTheClientInfo() {
        ShadowChoreographer.setPaused(true); // the page's loading spinner never stops
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MTAccount.login(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AccountSdkWebViewActivity.class.getName(), started.getComponent().getClassName());

        Activity page = Robolectric.buildActivity(AccountSdkWebViewActivity.class, started).setup().get();
        ShadowWebView webView = shadowOf((WebView) page.findViewById(R.id.accountsdk_scroll_webview));
        for (int i = 0; i < 100 && webView.getLastLoadedUrl() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(webView.getLastLoadedUrl(), webView.getLastLoadedUrl().endsWith("/H5/MTAccountWebUI/index.html"));
        assertTrue(webView.getLastAdditionalHttpHeaders().get("MTAppClientInfo").contains("\"client_id\":\"account-client\""));
    }

    @Test
    public void pageDownloadIsSavedOnlyInsideTheWebFolder() throws Exception {
        ShadowChoreographer.setPaused(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MTAccount.login(host);
        Activity page = Robolectric.buildActivity(AccountSdkWebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        MTCommandScriptListener script = ReflectionHelpers.getField(page.findViewById(R.id.accountsdk_scroll_webview), "mtCommandScriptListener");
        BlockingQueue<String> results = new ArrayBlockingQueue<>(2);
        MTCommandScriptListener.DownloadCallback callback = new MTCommandScriptListener.DownloadCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onError() {
                results.add("error");
            }
        };
        File outside = new File(page.getFilesDir(), "outside.txt");
        File inside = new File(MTCommandWebH5Utils.getH5ModularPath("MTAccountWebUI"), "saved.txt");
        try (LocalServer server = new LocalServer().on("/file", LocalServer.text(200, "remote"))) {
            script.onDownloadFile(page, server.url("/file"), inside.getPath(), callback);
            assertEquals("success", results.poll(10, TimeUnit.SECONDS));
            script.onDownloadFile(page, server.url("/file"), MTCommandWebH5Utils.getH5ModularPath("..") + "/outside.txt", callback);
            assertEquals("error", results.poll(10, TimeUnit.SECONDS));
        }
        assertFalse(outside.exists());
        assertEquals("remote", new String(Files.readAllBytes(inside.toPath()), "UTF-8"));
    }
}
