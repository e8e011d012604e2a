package com.renvozo.business.ads.core.cpm.callback;

import com.renvozo.business.ads.core.dsp.bean.DspRender;

/**
 * 竞价广告的渲染接口
 */

public interface IRenderable {
    /**
     * 渲染竞价广告接口
     */
    void layout(DspRender dspRender);
}
