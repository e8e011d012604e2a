/*
 * Exercises the third-party bidding agent for position 2 against the local ad server. A fresh
 * agent must try each listed network and report overall failure when none has an ad. A cache
 * loaded twice for the same position and network must still give an agent that reports back. setUp
 * loads the DSP configuration and waits until position 2 has a node, so both tests run with it in
 * place.
 */
package com.renvozo.business.ads.core.cpm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renvozo.business.ads.core.AdsTesting;
import com.renvozo.business.ads.core.agent.DspConfigFile;
import com.renvozo.business.ads.core.cpm.callback.EmptyCpmListener;
import com.renvozo.business.ads.server.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CpmAgentNetworkTest {
    private AdServer server;

    @Before
    public void startServer() throws Exception {
        server = AdsTesting.startServer();
        // Loads the configuration with a null argument; the wait that follows makes sure it has
        // arrived before any test starts.
        DspConfigFile.loadConfig(null);
        AdsTesting.await(() -> DspConfigFile.getConfigNodeByPosition(2) != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The third-party CPM of the banner asks each network in turn; all answer "no ad" long before the 60 s timeout. */
    @Test
    public void cpmFallsThroughEveryNetworkWithoutAd() throws Exception {
        // A one-element array lets the anonymous listener record the failure callback so that
        // await can poll it.
        final boolean[] failed = new boolean[1];

        // The 60 here is the agent's timeout, while await gives up after about ten seconds, so the
        // failure must come from the four networks answering, in list order, and not from the
        // timeout firing.
        CpmAgent agent = CpmAgent.createCpmAgent(2, 60, Arrays.asList("dfp", "admob", "baidu", "gdt"), false, null,
                new EmptyCpmListener() {
                    @Override
                    public void onCpmNetFailure(long costTime) {
                        failed[0] = true;
                    }
                });
        assertNotNull(agent);
        agent.startLoad();

        AdsTesting.await(() -> failed[0]);
    }

    /** The startup loads the cache of a position once per start; a second load must give a live agent. */
    @Test
    public void cacheLoadedAgainGivesALiveAgent() throws Exception {
        final boolean[] failed = new boolean[1];
        EmptyCpmListener listener = new EmptyCpmListener() {
            @Override
            public void onCpmRenderFailure() {
                failed[0] = true;
            }
        };

        // The double load for the same position and network is the case under test. The assertion
        // follows displayCache without any wait, so the render failure for the null argument must
        // be reported synchronously.
        CpmCacheManager.getInstance().loadCache(2, "dfp", listener);
        CpmCacheManager.getInstance().loadCache(2, "dfp", listener);
        CpmCacheManager.getInstance().getCacheAgent(2).displayCache(null);

        assertTrue(failed[0]);
    }
}
