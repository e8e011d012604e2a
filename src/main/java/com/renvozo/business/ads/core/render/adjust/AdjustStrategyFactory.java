/*
 * Maps a numeric style code to a PresenterBinder that adjusts the ad view's layout. Each call
 * builds a fresh instance, and any code not listed falls back to NullAdjust.
 */
package com.renvozo.business.ads.core.render.adjust;

import com.renvozo.business.ads.core.adjust.impl.CenterRatioAdLogoAdjust;
import com.renvozo.business.ads.core.adjust.impl.CenterRatioScaleAdjust;
import com.renvozo.business.ads.core.adjust.impl.CircleIconAdjust;
import com.renvozo.business.ads.core.adjust.impl.DefaultInterstitialAdjust;
import com.renvozo.business.ads.core.adjust.impl.MaxHeightInterstitialAdjust;
import com.renvozo.business.ads.core.adjust.impl.NullAdjust;
import com.renvozo.business.ads.core.adjust.impl.SquareIconAdjuster;
import com.renvozo.business.ads.core.presenter.PresenterBinder;

public class AdjustStrategyFactory {

    /**
     * AbsPresenter.adjustView passes the model's getStyle() here. AbsDspData returns 0 by default,
     * which lands in the default branch and yields NullAdjust.
     */
    public static PresenterBinder createStrategy(int style) {
        switch (style) {
            case 100:
                return new CircleIconAdjust();

            case 101:
                return new SquareIconAdjuster();

            case 102:
                return new DefaultInterstitialAdjust();

            case 200:
                return new MaxHeightInterstitialAdjust();

            case 1001:
                return new CenterRatioScaleAdjust();
            case 1002:
                return new CenterRatioAdLogoAdjust();
            default:
                return new NullAdjust();
        }
    }

}
