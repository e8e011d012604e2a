/*
 * Keeps at most one CpmCacheAgent per ad position in a concurrent map. loadCache releases and
 * removes the old agent, then creates and stores a new one. It neither executes nor displays it,
 * so callers fetch it with getCacheAgent and call execute or displayCache.
 */
package com.renvozo.business.ads.core.cpm;

import com.renvozo.business.ads.core.cpm.callback.ICpmListener;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.concurrent.ConcurrentHashMap;

public final class CpmCacheManager {

    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * key 广告位Id position
     * value {@link CpmCacheAgent}
     */
    protected ConcurrentHashMap<Integer, CpmCacheAgent> cacheAgents;

    private static class SingletonHolder {
        private static CpmCacheManager INSTANCE = new CpmCacheManager();
    }

    private CpmCacheManager() {
        cacheAgents = new ConcurrentHashMap<>();
    }

    public static CpmCacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public CpmCacheAgent getCacheAgent(int position) {
        return cacheAgents.get(position);
    }

    /**
     * 加载CPM缓存
     *
     * @param position 广告位ID
     * @param dspName  dsp名称
     * @param listener CPM网络监听器
     */
    public void loadCache(int position, String dspName, ICpmListener listener) {
        if (DEBUG) {
            LogUtils.i("CpmPrefetchManager", "[CPMTest] loadCache() for position = [" + position + "]");
        }

        CpmCacheAgent agent = cacheAgents.get(position);
        // An existing agent is released and removed from the map, then a new one is loaded.
        if (agent != null) {
            if (DEBUG) {
                LogUtils.i("CpmPrefetchManager", "[CPMTest] startPrefetch() for " + position +
                        " isRunning() or isSuccess()");
            }
            agent.release();
            // The two-argument remove deletes the entry only while it still maps to this agent, so
            // an agent stored there in the meantime is kept.
            cacheAgents.remove(position, agent);
        }

        // If creation fails, the position is left with no agent.
        agent = CpmCacheAgent.createCacheAgent(position, false, dspName, listener);
        if (agent != null) {
            if (DEBUG) {
                LogUtils.i("CpmPrefetchManager", "[CpmCacheManager] loadCache(): load Cache success");
            }
            cacheAgents.put(position, agent);
        }
    }

    public void removeCacheAgent(int position) {
        // The agent is not released here; its renderer and listener stay until release is called.
        cacheAgents.remove(position);
    }
}
