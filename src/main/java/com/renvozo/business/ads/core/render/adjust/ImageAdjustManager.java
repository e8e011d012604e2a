/*
 * Picks an ImageAdjust for a style code. It hands out one of two static instances built once, so
 * the same adjuster object serves every caller and every view.
 */
package com.renvozo.business.ads.core.render.adjust;

import com.renvozo.business.ads.core.render.ImageAdjust;
import com.renvozo.business.ads.core.render.adjust.impl.DefaultImageAdjust;
import com.renvozo.business.ads.core.render.adjust.impl.Ratio7To5ImageAdjust;
import com.renvozo.business.ads.core.utils.LogUtils;

public class ImageAdjustManager {
    private static final boolean DEBUG = LogUtils.DEBUG;

    private static final ImageAdjust defaultAdjust = new DefaultImageAdjust();

    private static final ImageAdjust ratio7To5Adjust = new Ratio7To5ImageAdjust();

    /**
     * Only style 1 selects the 7:5 crop. AbsPresenter.displayImage passes 0 unless it is given a
     * style, and 0 returns the default adjuster.
     */
    public static final ImageAdjust getImageAdjust(int style) {
        switch (style) {
            case 1:
                if (DEBUG) {
                    LogUtils.d("ImageAdjustManager", "[ImageAdjustManager] getImageAdjust(): IMAGE_7_5_ADJUST_CODE");
                }
                return ratio7To5Adjust;
            default:
                if (DEBUG) {
                    LogUtils.d("ImageAdjustManager", "[ImageAdjustManager] getImageAdjust(): default image adjust code");
                }
                return defaultAdjust;
        }
    }
}
