/*
 * Checks that SDK initialisation fetches settings from the local ad server and stores them. It
 * also checks that the settings parser tolerates a null splash delay. AdsTesting.startServer both
 * creates the server and runs init, and it is init that sends the settings request that the first
 * test inspects.
 */
package com.renvozo.business.ads.core;

import static org.junit.Assert.assertEquals;

import com.renvozo.business.ads.core.data.bean.SettingsBean;
import com.renvozo.business.ads.core.data.cache.preference.SettingsPreference;
import com.renvozo.business.ads.server.AdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdsGlobalConfigTest {
    private AdServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initFetchesAndKeepsSettings() throws Exception {
        server = AdsTesting.startServer();
        // The settings request completes in the background, so polling until the stored string is
        // non-null guarantees that the server's request log has an entry to read below.
        AdsTesting.await(() -> SettingsPreference.getInstance().getSettingsString() != null);

        Map<String, String> request = server.requests("/lua/advertv3/getsetting.json").get(0);
        // The request must carry the application's package name as app_key and the same channel
        // string that startServer passed to init.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), request.get("app_key"));
        assertEquals("google", request.get("channel"));
    }

    /** A settings answer whose splash_delay is null keeps its other values and gets the default delays. */
    @Test
    public void settingsWithNullSplashDelayKeepTheirValues() throws Exception {
        server = AdsTesting.startServer();
        SettingsBean settings = SettingsPreference.getInstance().readSettings("{\"hot_frequency\":5,\"splash_delay\":null}");
        assertEquals(5, settings.getHotFrequency());
        // With splash_delay null the parser falls back to its defaults, and this delay must come
        // out as exactly 1, compared with zero tolerance.
        assertEquals(1, settings.getMeituSplashDelay(), 0);
    }
}
