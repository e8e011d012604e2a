package com.renvozo.business.ads.core;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.renvozo.business.ads.core.callback.StateCallback;
import com.renvozo.business.ads.server.AdServer;
import com.renvozo.mtxx.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupAdClientTest {
    private AdServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashIsSkippedWhenTheServerHasNoAd() throws Exception {
        server = AdsTesting.startServer();
        AdsTesting.await(() -> StartupAdClient.getInstance().isStartupFlag());
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        final boolean[] exited = new boolean[1];

        StartupAdClient.getInstance().startAdActivity(home, MainActivity.class.getName(), new StateCallback() {
            @Override
            public void onEnter() {
            }

            @Override
            public void onExit() {
                exited[0] = true;
            }
        });

        AdsTesting.await(() -> exited[0]);
        AdsTesting.awaitLoad(server, "1", null);
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
