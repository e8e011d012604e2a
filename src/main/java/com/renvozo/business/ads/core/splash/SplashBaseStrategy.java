package com.renvozo.business.ads.core.splash;

import com.renvozo.business.ads.core.defaults.DefaultControlStrategy;

/**
 * 开屏广告的 controlStrategy
 */
public class SplashBaseStrategy extends DefaultControlStrategy<SplashDisplayView> {
}
