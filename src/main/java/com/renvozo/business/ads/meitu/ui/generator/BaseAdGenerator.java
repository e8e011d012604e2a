package com.renvozo.business.ads.meitu.ui.generator;

import com.renvozo.business.ads.core.callback.GeneratorCallback;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;

/**
 * Template for ad rendering: validate, build views, lay out, display, then fit the content into its frame.
 */
public abstract class BaseAdGenerator {

    private static final boolean DEBUG = LogUtils.DEBUG;

    protected GeneratorCallback adCallback;
    protected MtbBaseLayout adContainer;
    protected AdsInfoBean adInfoBean;

    /**
     * 开始渲染
     *
     * @param adInfoBean    广告信息
     * @param adContainer   容器
     * @param adCallback    回调信息
     */
    public void generate(AdsInfoBean adInfoBean, MtbBaseLayout adContainer,
                         GeneratorCallback adCallback) {
        this.adCallback = adCallback;
        this.adContainer = adContainer;
        this.adInfoBean = adInfoBean;
        if (DEBUG)
            LogUtils.d("AbsAdGenerator",
                    "[generator] adInfoBean = " + adInfoBean + " adContainer = " + adContainer);
        if (DEBUG)
            LogUtils.d("AbsAdGenerator", "adContainer.getHeight()" + adContainer.getHeight());

        // The info check runs before the container check. Either one returning false stops
        // rendering quietly, with no callback.
        if (!checkAdInfo()) {
            return;
        }
        if (!checkContainer()) {
            return;
        }

        // The order matters: the view must exist before data is bound, and layout comes before
        // display.
        createView();
        bindData();
        setupLayout();

        // tryDisplay() 返回 true 表示未能展示
        if (tryDisplay()) {
            return;
        }

        adjustView();
    }

    protected abstract boolean checkAdInfo();

    protected abstract boolean checkContainer();

    protected abstract void createView();

    protected abstract void bindData();

    protected abstract void setupLayout();

    protected abstract boolean isDisplayable();

    protected abstract void displayAd();

    /**
     * The ad is checked first and displayed only if displayable. A true result means it could not
     * be shown.
     */
    protected boolean tryDisplay() {
        boolean displayable = isDisplayable();
        if (!displayable) {
            return true;
        }

        displayAd();
        return false;
    }

    protected abstract void onAdShown();

    protected abstract void adjustView();

    protected abstract void onGeneratorFail();

    protected abstract void onRecycle();

    protected abstract void onRelease();
}
