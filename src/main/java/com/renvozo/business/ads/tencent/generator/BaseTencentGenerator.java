/*
 * Shared base for the Tencent ad generators that render a native ad and report clicks on it.
 * Subclasses build their click listeners with createClickListener. Each listener passes every
 * click to the ad object's onClicked. Only the first click, tracked by the hasClicked flag through
 * confirmClick, goes on to uploadTencentClick. That upload is skipped once the generator is
 * destroyed, when mTencent is null, or when its ad status is not 0. destroy2 clears mTencent, so
 * clicks that come after it upload nothing.
 */
package com.renvozo.business.ads.tencent.generator;

import android.support.annotation.NonNull;
import android.view.View;

import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.cpm.generator.AbsCpmGenerator;
import com.renvozo.business.ads.core.presenter.ViewContainer;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.tencent.Tencent;
import com.renvozo.business.ads.tencent.TencentAdsBean;
import com.renvozo.business.ads.tencent.TencentAdsData;
import com.renvozo.business.ads.tencent.TencentAdsReporter;

public abstract class BaseTencentGenerator<V extends ViewContainer> extends AbsCpmGenerator<TencentAdsData, TencentAdsBean, V> {
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * One flag for the whole instance, shared by every listener it creates, so only the first
     * click across all of them is uploaded; nothing here resets it.
     */
    protected boolean hasClicked = false;
    protected Tencent mTencent;

    public BaseTencentGenerator(ConfigInfo.Config positionConfig, TencentAdsData request, DspRender dspRender, TencentAdsBean adsData,
            Tencent tencent) {
        super(positionConfig, request, dspRender, adsData);
        mTencent = tencent;
        if (DEBUG) {
            LogUtils.d("BaseTencentGenerator", "[BaseTencentGenerator] BaseTencentGenerator(): mTencent = " + mTencent);
        }
    }

    private void uploadTencentClick() {
        if (isDestroyed()) {
            return;
        }
        if (DEBUG) {
            LogUtils.d("BaseTencentGenerator", "[BaseTencentGenerator] uploadTencentClick(): " + "uploadClick");
        }
        // mTencent is null after destroy2, and any ad status other than 0 suppresses the upload; a
        // null dspRender passes null load params instead of failing.
        if (mTencent != null && mTencent.getAdStatus() == 0) {
            TencentAdsReporter.uploadAdClick(request, dspRender == null ? null : dspRender.getLoadParams());
        }
    }

    @NonNull
    protected View.OnClickListener createClickListener(final TencentAdsBean adsBean) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDestroyed()) {
                    return;
                }
                if (DEBUG) {
                    LogUtils.d("BaseTencentGenerator", "[BaseTencentGenerator] onClick()");
                }
                // The ad object hears about every click, repeats included; only the upload below
                // is limited to the first.
                adsBean.getNativeADDataRef().onClicked(v);
                if (confirmClick()) {
                    uploadTencentClick();
                }
            }
        };
    }

    /**
     * Returns true only for the first click.
     */
    protected boolean confirmClick() {
        if (DEBUG) {
            LogUtils.d("BaseTencentGenerator", "[BaseTencentGenerator] confirmClick(): hasClick = " + hasClicked);
        }
        // Example: the first call reads false, sets the flag and returns true; every later call
        // returns false.
        boolean ret = !hasClicked;
        hasClicked = true;
        return ret;
    }

    @Override
    public void destroy2() {
        super.destroy2();
        // With the reference cleared, uploadTencentClick finds mTencent null and skips the upload
        // for late clicks.
        mTencent = null;
    }
}
