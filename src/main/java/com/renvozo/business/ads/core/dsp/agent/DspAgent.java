/*
 * Common view of the DSPs rendering one ad position, used for lookup by request name and for
 * teardown.
 */
package com.renvozo.business.ads.core.dsp.agent;

import com.renvozo.business.ads.core.dsp.Dsp;

import java.util.List;

/**
 * 一个广告位上参与渲染的广告网络（DSP）。
 */
public interface DspAgent {

    int getPosition();

    List<Dsp> getDspList();

    /**
     * 按请求的广告网络名查找 DSP，没有时为 null。
     */
    Dsp findDspByRequestName(String requestName);

    /**
     * Implementations destroy every DSP they hold and empty their list.
     */
    void destroy();
}
