/*
 * Loads a creative for a position through the network loader and checks what the local ad
 * databases keep. A creative that expires in an hour stays eligible for today. One that expired a
 * second ago leaves no index row, no eligible entry and no stored data. setUp publishes a small
 * material file before each test so the background URL in every creative can be fetched.
 */
package com.renvozo.business.ads.core.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvozo.business.ads.core.AdsTesting;
import com.renvozo.business.ads.core.data.AdDBManager;
import com.renvozo.business.ads.core.data.AdDataDBManager;
import com.renvozo.business.ads.core.data.AdIndexInfoDBManager;
import com.renvozo.business.ads.core.utils.TimeUtils;
import com.renvozo.business.ads.server.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdLoadSessionTest {
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = AdsTesting.startServer();
        // These bytes are only served and never inspected by the tests.
        server.putFile("/material/bg.png", new byte[]{1, 2, 3});
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Loads a creative for the position through load2, its material included. */
    private void load(int position, String idea, long cacheExpires) throws Exception {
        // The background points at the file published in setUp, and cacheExpires uses the same
        // seconds as TimeUtils.nowSeconds.
        server.putCreative(position, "{\"ad_id\":\"ad" + position + "\",\"ad_join_id\":\"join\",\"ad_network_id\":\"meitu\","
                + "\"ad_sale_type\":1,\"date\":\"" + TimeUtils.todayDate().replace("-", "") + "\","
                + "\"ad_idea_id_infos\":[{\"ad_idea_id\":\"" + idea + "\",\"show_times\":[\"0-9999999999\"]}],"
                + "\"ad_data_infos\":[{\"ad_idea_id\":\"" + idea + "\",\"ad_data\":{\"cache_expires\":" + cacheExpires + ","
                + "\"render_info\":{\"background\":\"http://localhost:" + AdServer.PORT + "/material/bg.png\"}}}]}");
        AdLoadSession.loadNetAd(position, true);
        // Stored data for the idea marks the load as done. The expired case has to pass this wait
        // too, so its data is first stored and afterwards removed, which the null check in that
        // test then confirms.
        AdsTesting.await(() -> AdDataDBManager.getAdData(idea) != null);
    }

    @Test
    public void loadKeepsTheCreativeInBusinessDb() throws Exception {
        load(5, "idea5", TimeUtils.nowSeconds() + 3600);

        // Today's index rows for position 5, filtered to eligible entries, must give exactly one
        // entry: the creative just loaded.
        assertEquals(1, AdDBManager.getEligibleAdInfoList(
                AdIndexInfoDBManager.getAdIndexInfoByPositionAndDate(5, TimeUtils.todayDate())).size());
    }

    @Test
    public void expiredCreativeIsDroppedFromTheCache() throws Exception {
        // The expiry is one second in the past, so the creative has already expired when it
        // arrives.
        load(6, "idea6", TimeUtils.nowSeconds() - 1);

        assertTrue(AdDBManager.getEligibleAdInfoList(
                AdIndexInfoDBManager.getAdIndexInfoByPositionAndDate(6, TimeUtils.todayDate())).isEmpty());
        assertTrue(AdIndexInfoDBManager.getAdIndexInfoByPositionAndDate(6, TimeUtils.todayDate()).isEmpty());
        assertNull(AdDataDBManager.getAdData("idea6"));
    }
}
