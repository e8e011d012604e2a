/*
 * Keeps one prefetching CpmAgent per ad position, in cpmAgents from AbsCpmManager, and starts its
 * load ahead of display. The single instance is created by the holder class on the first
 * getInstance call.
 */
package com.renvozo.business.ads.core.cpm;

import com.renvozo.business.ads.core.cpm.callback.ICpmListener;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.List;

/**
 * CPM 预加载大类
 */
public final class CpmPrefetchManager extends AbsCpmManager {

    private static final boolean DEBUG = LogUtils.isEnabled;

    private static class SingletonHolder {
        private static CpmPrefetchManager INSTANCE = new CpmPrefetchManager();
    }

    private CpmPrefetchManager() {
    }

    public static CpmPrefetchManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 预读取CPM
     *
     * @param position 广告位ID
     * @param dspNames DSP名字列表
     * @param listener CPM网络监听器
     */
    public void startPrefetch(int position, double timeout, List<String> dspNames, ICpmListener listener) {
        if (DEBUG) {
            LogUtils.i("CpmPrefetchManager", "[CPMTest] startPrefetch() for position = [" + position + "]");
        }

        CpmAgent agent = cpmAgents.get(position);
        // A running prefetch is kept and the new arguments are ignored. Any other existing agent
        // is destroyed and replaced.
        if (agent != null && agent.isRunning()) {
            if (DEBUG) {
                LogUtils.i("CpmPrefetchManager", "[CPMTest] startPrefetch() for " + position + " isRunning() or " +
                        "isSuccess()");
            }
            return;
        }

        if (agent != null) {
            agent.destroy();
        }

        // createPrefetchAgent drops dfp channels for main ad positions and returns null on bad
        // input, leaving the position without a new agent.
        agent = CpmAgent.createPrefetchAgent(position, timeout, dspNames, listener);
        if (agent != null) {
            cpmAgents.put(position, agent);
            agent.startPrefetch();
        }
    }
}
