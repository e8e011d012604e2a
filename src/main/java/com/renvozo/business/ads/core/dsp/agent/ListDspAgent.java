/*
 * Holds a DSP list and a request list for one position, filled either from supplied requests or
 * from the startup position's configuration. The two lists are kept separately, and only the DSP
 * list is torn down by destroy.
 */
package com.renvozo.business.ads.core.dsp.agent;

import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.agent.DspConfigFile;
import com.renvozo.business.ads.core.dsp.Dsp;

import java.util.ArrayList;
import java.util.List;

/**
 * 由给定请求或开屏广告位配置组成的 DSP 列表。
 */
public final class ListDspAgent implements DspAgent {

    private final List<Dsp> dspList = new ArrayList<>();
    private final List<AbsRequest> requests = new ArrayList<>();

    public ListDspAgent() {
    }

    public ListDspAgent(List<AbsRequest> requests) {
        if (requests != null) {
            // Copies the caller's requests into its own list, so later changes to the argument do
            // not show here; null gives an empty list.
            this.requests.addAll(requests);
        }
    }

    /**
     * 加入开屏广告位配置的 DSP。
     */
    public void addStartupDsps() {
        // Builds DSPs from the config node of the startup position. buildDsps already skips DSPs
        // it cannot create, and a missing node adds none.
        List<Dsp> dsps = MtbDspAgent.buildDsps(
                DspConfigFile.getConfigNodeByPosition(StartupAdClient.getInstance().getPositionId()));
        for (Dsp dsp : dsps) {
            dspList.add(dsp);
            // Only DSPs that built a request add one, so requests can be shorter than dspList.
            if (dsp.getRequest() != null) {
                requests.add(dsp.getRequest());
            }
        }
    }

    public List<AbsRequest> getRequests() {
        // Returns the live list, not a copy.
        return requests;
    }

    @Override
    public int getPosition() {
        // If the first request's getAdType is 3, this returns 3; with no requests it falls back to
        // the startup position id.
        return requests.isEmpty() ? StartupAdClient.getInstance().getPositionId() : requests.get(0).getAdType();
    }

    @Override
    public List<Dsp> getDspList() {
        return dspList;
    }

    @Override
    public Dsp findDspByRequestName(String requestName) {
        return MtbDspAgent.findDsp(dspList, requestName);
    }

    @Override
    public void destroy() {
        // Only the DSPs are destroyed and cleared. Requests stay, so getPosition still gives the
        // same answer after destroy.
        for (Dsp dsp : dspList) {
            dsp.destroy();
        }
        dspList.clear();
    }
}
