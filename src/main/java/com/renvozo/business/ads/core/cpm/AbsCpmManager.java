/*
 * Keeps a thread-safe map from ad position id to CpmAgent and answers per-position questions by
 * handing them to that agent. Each query looks up the agent for the position. When none is
 * registered, isRunning and isSuccess return false and cancel does nothing, with the debug log
 * telling the two cases apart. Subclasses fill the protected map, and removeAgent drops an entry
 * so later queries for that id take the no-agent branch.
 */
package com.renvozo.business.ads.core.cpm;

import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 配置为CPM的广告位管理类
 */
class AbsCpmManager {

    /**
     * LOG开关，true代表需要输入，反之不需要输出
     */
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * 广告位与CpmAgent的映射
     */
    protected ConcurrentHashMap<Integer, CpmAgent> cpmAgents = new ConcurrentHashMap<>();

    /**
     * Removing an id that has no agent is a no-op.
     */
    public void removeAgent(int positionId) {
        cpmAgents.remove(positionId);
    }

    /**
     * 获取当前广告位正在运行的状态
     *
     * @param positionId 广告位id
     * @return true, 正在执行，反之，不是正在执行
     */
    public boolean isRunning(int positionId) {
        CpmAgent agent = cpmAgents.get(positionId);
        if (agent != null) {
            if (DEBUG) LogUtils.i("AbsCpmManager", "[CPMTest] isRunning() for position = " + positionId);
            return agent.isRunning();
        } else {
            if (DEBUG) LogUtils.i("AbsCpmManager", "[CPMTest] isRunning() NO CpmAgent for position = " + positionId);
            // A position with no agent reports not running rather than failing, so callers need no
            // prior existence check.
            return false;
        }
    }

    /**
     * 获取当前广告位正在运行的结果是否为成功
     *
     * @param positionId 广告位id
     * @return true，成功；反之，未成功
     */
    public boolean isSuccess(int positionId) {
        CpmAgent agent = cpmAgents.get(positionId);
        if (agent != null) {
            if (DEBUG) LogUtils.i("AbsCpmManager", "[CPMTest] isSuccess() for position = " + positionId);
            return agent.isSuccess();
        } else {
            if (DEBUG) LogUtils.i("AbsCpmManager", "[CPMTest] isSuccess() NO CpmAgent for position = " + positionId);
            return false;
        }
    }

    /**
     * 取消广告位正在执行的任务
     *
     * @param positionId 广告位id
     */
    public void cancel(int positionId) {
        CpmAgent agent = cpmAgents.get(positionId);
        if (agent != null) {
            if (DEBUG) LogUtils.i("AbsCpmManager", "[CPMTest] cancel() for position = " + positionId);
            agent.cancel();
        } else {
            if (DEBUG) LogUtils.i("AbsCpmManager", "[CPMTest] cancel() NO CpmAgent for position = " + positionId);
        }
    }
}
