package com.renvozo.business.ads.core.cpm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.renvozo.business.ads.core.AdsTesting;
import com.renvozo.business.ads.core.agent.DspConfigFile;
import com.renvozo.business.ads.core.cpm.callback.EmptyCpmListener;
import com.renvozo.business.ads.core.cpm.config.ConfigArgs;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.cpm.config.DspScheduleInfo;
import com.renvozo.business.ads.core.cpm.dispatch.DispatcherThread;
import com.renvozo.business.ads.core.cpm.dispatch.NetworkDispatcher;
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
        final boolean[] failed = new boolean[1];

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

        CpmCacheManager.getInstance().loadCache(2, "dfp", listener);
        CpmCacheManager.getInstance().loadCache(2, "dfp", listener);
        CpmCacheManager.getInstance().getCacheAgent(2).displayCache(null);

        assertTrue(failed[0]);
    }

    /** A network answering after its turn timed out is ignored; the next network's turn goes on. */
    @Test
    public void lateAnswerAfterTimeoutIsIgnored() throws Exception {
        ConfigInfo info = new ConfigInfo.Builder().setMaxScheduleCount(1).setPriorityList(Arrays.asList(
                new ConfigArgs(60, null, null, "dfp"), new ConfigArgs(60, null, null, "admob"))).build();
        DspScheduleInfo schedules = DspScheduleInfo.getInstance(info);
        NetworkDispatcher dispatcher = new NetworkDispatcher(schedules, null);
        schedules.getNextScheduleList();
        schedules.getScheduleList().get(0).setState(4);
        schedules.getNextScheduleList();
        schedules.getScheduleList().get(1).setState(1);

        dispatcher.getCallback().onSuccess(schedules.getScheduleList().get(0).getConfig());
        shadowOf(DispatcherThread.getInstance().getLooper()).idle();

        assertFalse(dispatcher.isShutdown());
        dispatcher.destroy();
    }
}
