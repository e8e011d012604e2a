package com.renvozo.business.ads.core.data;

import com.renvozo.business.ads.core.AdsTesting;
import com.renvozo.business.ads.server.AdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdPrefetcherTest {
    private AdServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void prefetchByConfigIdAsksTheServerForThatPosition() throws Exception {
        server = AdsTesting.startServer();

        AdPrefetcher.prefetchByConfigId("save_share_page_interstitial");

        AdsTesting.awaitLoad(server, "4", "1");
    }
}
