/*
 * Builds the DSPs for one ad configuration read from DspConfigFile and finds them by request name.
 * Callers run init to pick the config node, then initDspAgent to replace the DSP list;
 * getDspByName does both in that order. buildDsps and findDsp are also used by ListDspAgent, so
 * changes there affect both agents.
 */
package com.renvozo.business.ads.core.dsp.agent;

import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.agent.DspConfigFile;
import com.renvozo.business.ads.core.dsp.Dsp;
import com.renvozo.business.ads.core.dsp.bean.DspConfigNode;
import com.renvozo.business.ads.core.dsp.bean.DspNode;
import com.renvozo.business.ads.core.dsp.factory.DspFactoryImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 按广告配置文件中的广告位配置创建各 DSP。
 */
public final class MtbDspAgent implements DspAgent {

    /**
     * Null until init runs, or when the id has no config.
     */
    private DspConfigNode configNode;
    private final List<Dsp> dspList = new ArrayList<>();

    /**
     * 为配置节点中的每个 DSP 创建实例并建立请求；类不存在的 DSP 跳过。
     */
    static List<Dsp> buildDsps(DspConfigNode configNode) {
        List<Dsp> dsps = new ArrayList<>();
        // A null node yields an empty list rather than null.
        if (configNode == null) {
            return dsps;
        }
        for (DspNode node : configNode.nodes) {
            // A new factory is made per node. A null result means the class could not be built,
            // and that DSP is left out.
            Dsp dsp = DspFactoryImpl.create().buildDsp(node.dspClassPath);
            if (dsp != null) {
                // Each DSP gets the position and page id of the enclosing config node plus its own
                // node parameters.
                dsp.buildRequest(configNode.position, configNode.pageId, node);
                dsps.add(dsp);
            }
        }
        return dsps;
    }

    static Dsp findDsp(List<Dsp> dsps, String requestName) {
        for (Dsp dsp : dsps) {
            AbsRequest request = dsp.getRequest();
            // The first match wins. A null requestName never matches, because equals(null) is
            // false.
            if (request != null && request.getDspName() != null && request.getDspName().equals(requestName)) {
                return dsp;
            }
        }
        return null;
    }

    public void init(String adConfigId) {
        configNode = DspConfigFile.getConfigNode(adConfigId);
    }

    public void initDspAgent() {
        // Destroys the previous DSPs first, so rebuilding does not leave old instances alive or
        // duplicate them.
        destroy();
        dspList.addAll(buildDsps(configNode));
    }

    public Dsp getDspByName(int position, String requestName, String adConfigId) {
        // Rebuilds every DSP on each call, then looks one up by name.
        init(adConfigId);
        initDspAgent();
        return findDspByRequestName(requestName);
    }

    @Override
    public int getPosition() {
        // -1 when no config node is loaded.
        return configNode == null ? -1 : configNode.position;
    }

    @Override
    public List<Dsp> getDspList() {
        return dspList;
    }

    @Override
    public Dsp findDspByRequestName(String requestName) {
        return findDsp(dspList, requestName);
    }

    @Override
    public void destroy() {
        for (Dsp dsp : dspList) {
            dsp.destroy();
        }
        dspList.clear();
    }
}
