/*
 * Boots the app under Robolectric through its manifest and checks the home screen end to end. Its
 * layout must render, the home-routing intents must resolve to MainActivity, an update offered by
 * a local server and a cached entrance icon must appear, app-scheme links must be routed, and
 * Glide memory must be released over a memory limit. The launch helper finds Activities through
 * intent filters, as the launcher does, so the manifest itself is under test. Tests that change
 * static state (settings environment, router history, Glide limits) restore or clear it
 * themselves.
 */
package com.renvozo.mtxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.renvozo.core.MteApplication;
import com.renvozo.feedback.feedback.FeedbackActivity;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.context.GlideMemoryOptimizeActivity;
import com.renvozo.meitupic.framework.dialog.OperateAdDialog;
import com.renvozo.meitupic.framework.dialog.listener.PopIconCache;
import com.renvozo.meitupic.framework.web.router.WebActionRouter;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.pushagent.server.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.List;

/** Starts the app as Android does: the manifest's Application, then the launcher Activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Queries the manifest with the Intent limited to this package and requires exactly one match,
     * so a missing or ambiguous filter fails here. The found class is then built with the same
     * Intent and taken through setup, from create to visible.
     */
    static Activity launch(String action, String category) throws Exception {
        Intent intent = new Intent(action).addCategory(category)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        assertEquals(1, found.size());
        Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void launcherShowsHomeScreen() throws Exception {
        // The Application that Robolectric created from the manifest must be the instance that
        // BaseApplication and MteApplication report, which proves it started before any Activity.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        assertSame(RuntimeEnvironment.getApplication(), BaseApplication.getApplication());
        assertNotNull(MteApplication.getInstance().getContext());

        Activity home = launch(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        assertTrue(home instanceof MainActivity);
        View root = home.getWindow().getDecorView();
        assertNotNull(root.findViewById(R.id.home_buttons));

        // Measures and lays out the decor view at exactly 720 by 1280, so the drawing does not
        // depend on the emulated screen. Native graphics mode draws real pixels, and the PNG goes
        // to the home.png system property, or under target if that is unset.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap png = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(png));
        File out = new File(System.getProperty("home.png", "target/home.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            png.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertTrue(out.length() > 0);
    }

    @Test
    public void goHomeAndStartMainActivityReachHome() throws Exception {
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.startMainActivity(other);
        Intent started = shadowOf(other).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The flags are compared for equality, so startMainActivity must set single-top and
        // clear-top and nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());

        assertTrue(launch("com.renvozo.intent.action.GO_HOME", Intent.CATEGORY_DEFAULT) instanceof MainActivity);
    }

    @Test
    public void anUpdateOnTheServerIsOfferedOnHome() throws Exception {
        // The test environment points getApiUrl at a local host, and the update server listens on
        // that URL's port so the app's request reaches it.
        AppSettings.setEnvironment(String.valueOf(AppSettings.ENV_TEST));
        UpdateServer server = new UpdateServer(URI.create(AppSettings.getApiUrl("")).getPort());
        try {
            // The offered version is one above the installed version code, so it counts as newer;
            // its content text is what the dialog must show.
            server.offer("{\"id\":3,\"version\":\"" + (AppSettings.getInstance().getVersionCode() + 1)
                    + "\",\"title\":\"New version\",\"content\":\"Saving is faster\",\"url\":\"https://example.org/app.apk\","
                    + "\"startTime\":0,\"endTime\":4102444800000}");
            launch(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
            // Polls up to 500 times at 10 ms, about five seconds, because the answer comes from
            // another thread; each idle runs the main-looper tasks posted so far, so the dialog
            // can appear.
            for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Saving is faster", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message)).getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theEntranceIconPushedForHomeShowsAndOffersItsApp() throws Exception {
        File icon = new File(RuntimeEnvironment.getApplication().getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Seeds the icon cache with one entry whose iconUrl is a local PNG, so home can show it
        // without a network; its package name is not installed here.
        PopIconCache.saveIconsJson(RuntimeEnvironment.getApplication(), "[{\"id\":5,\"module\":4,\"iconUrl\":\"" + icon.getPath()
                + "\",\"iconDisplayName\":\"Print shop\",\"packageName\":\"com.example.print\",\"jumpUrl\":\"https://example.org/print\"}]");
        Activity home = launch(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        TextView button = home.findViewById(R.id.home_promotion_button);
        for (int i = 0; i < 500 && !button.isShown(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(button.isShown());
        assertEquals("Print shop", button.getText().toString());
        // the app is not installed: its download page is offered
        button.performClick();
        // Reads the dialog the click opened from MainActivity's private operateDialog field; its
        // WebView must have loaded the entry's jumpUrl.
        OperateAdDialog offer = ReflectionHelpers.getField(home, "operateDialog");
        assertEquals("https://example.org/print", shadowOf((WebView) offer.findViewById(R.id.dialog_operate_webview)).getLastLoadedUrl());
    }

    @Test
    public void aLinkOfTheAppsOwnSchemeRunsOnHome() throws Exception {
        // Each scheme, with any host, must resolve through the manifest's VIEW filter to
        // MainActivity.
        for (String scheme : new String[]{"meituxiuxiu", "mtxx", "mtcommand"}) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://any"));
            assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(link, 0).activityInfo.name);
        }
        // the router drops a script run again within a second, in any test
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(WebActionRouter.class, "recentCalls")).clear();
        Activity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("meituxiuxiu://feedBack"))).setup().get();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Over the memory limit, a second home opens and the home stopped in the background drops Glide's memory. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aScreenOpenedOverTheMemoryLimitOpensAndTheStoppedOneReleasesGlidesMemory() throws Exception {
        // This first home is taken to stopped, so it is the background screen when the later
        // launch goes over the limit. A bitmap put into Glide's pool first shows whether the pool
        // was cleared.
        ActivityController<MainActivity> stopped = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        BitmapPool pool = Glide.get(stopped.get()).getBitmapPool();
        Bitmap pooled = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        pool.put(pooled);
        // The originals are saved before the limit is dropped to 1 and the trim-event flag set
        // false, and the finally block restores them, because these static fields would otherwise
        // leak into every later test.
        int limit = ReflectionHelpers.getStaticField(GlideMemoryOptimizeActivity.class, "sMemoryLimit");
        boolean posted = ReflectionHelpers.getStaticField(GlideMemoryOptimizeActivity.class, "sPostMemoryTrimEvent");
        ReflectionHelpers.setStaticField(GlideMemoryOptimizeActivity.class, "sMemoryLimit", 1);
        ReflectionHelpers.setStaticField(GlideMemoryOptimizeActivity.class, "sPostMemoryTrimEvent", false);
        try {
            assertTrue(launch(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER) instanceof MainActivity);
            // An 8 by 8 request that returns anything but the pooled bitmap shows that the pool
            // dropped it.
            assertNotSame(pooled, pool.get(8, 8, Bitmap.Config.ARGB_8888));
        } finally {
            ReflectionHelpers.setStaticField(GlideMemoryOptimizeActivity.class, "sMemoryLimit", limit);
            ReflectionHelpers.setStaticField(GlideMemoryOptimizeActivity.class, "sPostMemoryTrimEvent", posted);
        }
    }
}
