/*
 * Starts the app the way the launcher does and follows the splash flow against the local ad
 * server. When a splash creative is served, the launch leads to the ad activity, which shows the
 * picture and a countdown button that finishes it. When nothing is served, home stays open and
 * starts nothing. The launch helper waits for the startup client's flag before building the
 * launcher activity, so the splash decision runs with that state in place.
 */
package com.renvozo.business.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.renvozo.business.ads.core.activity.AdActivity;
import com.renvozo.business.ads.meitu.ui.widget.AdCountDownView;
import com.renvozo.business.ads.server.AdServer;
import com.renvozo.mtxx.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start from the launcher: the splash when the ad server has one, else straight home. */
@RunWith(RobolectricTestRunner.class)
public class StartupAdClientTest {
    private AdServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity launch() throws Exception {
        // The launcher activity is built only after the startup client reports its flag as set.
        AdsTesting.await(() -> StartupAdClient.getInstance().isStartupFlag());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher activity is resolved through the package manager from the manifest instead
        // of being named, so the test follows whichever activity handles ACTION_MAIN with the
        // launcher category; get(0) takes the first match.
        String type = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(type).asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void launcherStartShowsTheSplashThenHome() throws Exception {
        server = AdsTesting.startServer();
        // Serves a creative for position 1 with impression type 3 and no click link, which the
        // launch below must turn into the ad activity.
        AdsTesting.serve(server, 1, 3, "");
        Activity home = launch();
        Intent[] splash = new Intent[1];
        // The started intent is captured inside the condition through a one-element array, because
        // a lambda cannot assign a local variable. Since getNextStartedActivity consumes the
        // entry, the array keeps the one that was found.
        AdsTesting.await(() -> (splash[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(AdActivity.class.getName(), splash[0].getComponent().getClassName());

        // Robolectric only records the started intent, so the ad activity is built from that
        // intent by hand.
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, splash[0]).setup();
        View content = controller.get().findViewById(android.R.id.content);
        AdsTesting.await(() -> AdsTesting.picture(content) != null && AdsTesting.picture(content).isShown());
        AdCountDownView skip = AdsTesting.find(content, AdCountDownView.class);
        assertTrue(skip.isShown());
        // Clicking the countdown view skips the splash, and idling lets the queued finish run.
        skip.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(controller.get().isFinishing());
        assertTrue(home instanceof MainActivity);
        assertFalse(home.isFinishing());
        // Home is already running and nothing is queued after the skip, so the skip only finishes
        // the splash and does not start home a second time.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        controller.destroy();
    }

    @Test
    public void launcherStartGoesStraightHomeWhenTheServerHasNoSplash() throws Exception {
        server = AdsTesting.startServer();
        Activity home = launch();

        // Waiting for the position 1 load request and then for onSecure means the startup client
        // has finished its decision before the test checks that home started nothing.
        AdsTesting.awaitLoad(server, "1", null);
        AdsTesting.await(() -> StartupAdClient.getInstance().onSecure());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }
}
