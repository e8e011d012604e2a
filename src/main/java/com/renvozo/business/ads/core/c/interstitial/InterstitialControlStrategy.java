/*
 * Interstitial control strategy whose close listener is null, so the close button does nothing
 * unless getCloseListener is overridden.
 */
package com.renvozo.business.ads.core.c.interstitial;

import com.renvozo.business.ads.core.callback.ViewCallback;
import com.renvozo.business.ads.core.defaults.DefaultControlStrategy;

/**
 * 控制关闭按钮的返回
 *
 */
public class InterstitialControlStrategy extends DefaultControlStrategy<InterstitialDisplayView> {

    public ViewCallback getCloseListener() {
        return null;
    }
}
