/*
 * Splash display strategy that passes its render bean, view and DSP name straight to
 * DefaultDisplayStrategy and adds no behaviour.
 */
package com.renvozo.business.ads.core.splash;

import com.renvozo.business.ads.core.defaults.DefaultDisplayStrategy;
import com.renvozo.business.ads.core.dsp.bean.DspRender;

/**
 * 开屏广告的 displayStrategy
 */
public class SplashDisplayStrategy extends DefaultDisplayStrategy<SplashDisplayView> {
    public SplashDisplayStrategy(DspRender adDataBean, SplashDisplayView pictureView, String dspName) {
        super(adDataBean, pictureView, dspName);
    }
}
