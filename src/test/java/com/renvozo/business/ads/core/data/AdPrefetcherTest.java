/*
 * Checks prefetching by configuration id. The save and share page interstitial id must produce a
 * load request for position 4 with load type 1. A creative served for that position without idea
 * infos must still end up in the prefetch cache.
 */
package com.renvozo.business.ads.core.data;

import com.renvozo.business.ads.core.AdsTesting;
import com.renvozo.business.ads.core.agent.PrefetchCache;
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

        // Position and load type are passed as strings because they are matched against the
        // request's string parameters.
        AdsTesting.awaitLoad(server, "4", "1");
    }

    /** An mt_dsp answer that lists no idea infos still ends the prefetch with its creative kept. */
    @Test
    public void mtDspPrefetchWithoutIdeaInfosIsKept() throws Exception {
        server = AdsTesting.startServer();
        server.putFile("/material/ad.png", new byte[]{1, 2, 3});
        // This creative has no date, show times or idea info list, only one data info whose single
        // picture element points at the published bytes.
        server.putCreative(4, "{\"ad_id\":\"ad4\",\"ad_join_id\":\"join\",\"ad_network_id\":\"meitu\",\"ad_sale_type\":4,"
                + "\"ad_data_infos\":[{\"ad_idea_id\":\"idea4\",\"ad_data\":{\"render_info\":{\"elements\":[{\"element_type\":2,"
                + "\"resource\":\"http://localhost:" + AdServer.PORT + "/material/ad.png\"}]}}}]}");

        AdPrefetcher.prefetchByConfigId("save_share_page_interstitial");

        // Success means a non-null prefetch entry for position 4; if the creative is not kept,
        // this wait times out and fails the test.
        AdsTesting.await(() -> PrefetchCache.get(4) != null);
    }
}
