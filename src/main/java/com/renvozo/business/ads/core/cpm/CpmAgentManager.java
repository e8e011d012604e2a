/*
 * Keeps one CpmAgent per ad position, in cpmAgents from AbsCpmManager, for normal loads that are
 * not prefetches. It hands out only agents whose load succeeded. The single instance is created by
 * the holder class on the first getInstance call.
 */
package com.renvozo.business.ads.core.cpm;

import com.renvozo.business.ads.core.cpm.callback.ICpmListener;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.List;

/**
 * CPM动态DSP接入大类
 */
public final class CpmAgentManager extends AbsCpmManager {

    private static final boolean DEBUG = LogUtils.isEnabled;

    private static final String TAG = "CpmAgentManager";

    private static class SingletonHolder {
        private static CpmAgentManager INSTANCE = new CpmAgentManager();
    }

    private CpmAgentManager() {
    }

    public static CpmAgentManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 开始在对应的{@code positionId}上请求广告
     *
     * @param position 广告位ID
     * @param listener CPM网络监听器
     */
    public void startLoad(int position, double timeout,
                          List<String> dspNames, ICpmListener listener) {
        if (DEBUG) {
            LogUtils.i(TAG, "[CPMTest] startLoad() for " + position);
        }
        // A running agent is left alone and the new listener is not attached to it. Agents that
        // succeeded, failed or were canceled get replaced.
        CpmAgent agent = cpmAgents.get(position);
        if (agent != null && agent.isRunning()) {
            if (DEBUG) {
                LogUtils.i(TAG, "[CPMTest] startLoad() for " + position + " isRunning() or isSuccess()");
            }
            return;
        }

        if (agent != null) {
            // The old agent is destroyed even if creating the new one fails; in that case the
            // destroyed agent stays in the map.
            agent.destroy();
        }

        // No DspRender is passed and preload is off, so the agent starts with an empty renderer
        // until a caller uses setDspRender.
        agent = CpmAgent.createCpmAgent(position, timeout, dspNames, false, null, listener);
        if (agent != null) {
            cpmAgents.put(position, agent);
            agent.startLoad();
        }
    }

    public CpmAgent getCpmAgent(int position) {
        CpmAgent result = cpmAgents.get(position);

        if (DEBUG) {
            LogUtils.i(TAG, "[CPMTest] getCpmAgent() for " + position);
        }

        // Returns null for running, failed, canceled or destroyed agents. A successful agent stays
        // in the map after it is returned.
        if (result == null || !result.isSuccess()) {
            if (DEBUG) {

                LogUtils.i(TAG,
                        "[CPMTest] getCpmAgent() for " + position + ", cpmAgent is RUNNING or FAILURE" +
                                " or " + "doesn't " + "exist"
                );
            }
            return null;
        }

        if (DEBUG) {
            LogUtils.i(TAG, "[CPMTest] getCpmAgent() for " + position + ", cpmAgent is SUCCESS");
        }
        return result;
    }

}
