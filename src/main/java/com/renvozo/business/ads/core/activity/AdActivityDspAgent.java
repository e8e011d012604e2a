/*
 * A DspAgent for AdActivity that reports the StartupAdClient position id. It returns null both for
 * the DSP list and for any lookup by request name, and destroy does nothing.
 */
package com.renvozo.business.ads.core.activity;

import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.dsp.Dsp;
import com.renvozo.business.ads.core.dsp.agent.DspAgent;

import java.util.List;

class AdActivityDspAgent implements DspAgent {
    final AdActivity activity;

    /**
     * The constructor is private, so no shown code can create an instance.
     */
    private AdActivityDspAgent(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getPosition() {
        return StartupAdClient.getInstance().getPositionId();
    }

    @Override
    public List<Dsp> getDspList() {
        return null;
    }

    @Override
    public Dsp findDspByRequestName(String requestName) {
        return null;
    }

    @Override
    public void destroy() {
    }
}
