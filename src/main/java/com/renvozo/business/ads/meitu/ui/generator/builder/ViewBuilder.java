/*
 * Base template for turning one render element into a positioned child of the ad container. build
 * runs a fixed sequence: canBuild as a gate, then createView, addToLayout, bindView and
 * attachTouchListener. Subclasses supply only the view type, its styling and an optional
 * availability check. Position comes from parsing the element's position string into pixel size
 * and top-left margins. Elements with a link get a touch listener that reports clicks to the
 * container.
 */
package com.renvozo.business.ads.meitu.ui.generator.builder;

import com.renvozo.business.ads.core.data.report.AdAnalytics;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.renvozo.business.ads.core.data.AdReporter;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.data.bean.RenderInfoBean;
import com.renvozo.business.ads.meitu.KitRequest;
import com.renvozo.business.ads.meitu.ui.parser.LocationParser;
import com.renvozo.business.ads.meitu.ui.widget.EntranceAdViewTouchListener;

/**
 * 最底层的view builder
 */
public abstract class ViewBuilder<V extends View> {
    /**
     * Converts the parsed position into absolute FrameLayout placement. Only left and top margins
     * are set, so, for example, left 20, top 100, width 300 and height 50 gives a 300×50 view
     * offset 20 from the left and 100 from the top.
     */
    protected FrameLayout.LayoutParams createLayoutParams(AdsInfoBean adsInfo, RenderInfoBean.ElementsBean elementsBean) {
        LocationParser locationParser = LocationParser.create(elementsBean.position);
        int height = locationParser.getHeight();
        int width = locationParser.getWidth();
        int left = locationParser.getLeft();
        int top = locationParser.getTop();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.setMargins(left, top, 0, 0);
        return layoutParams;
    }

    protected void addToLayout(V view, BuildParams params) {
        FrameLayout.LayoutParams layoutParams = createLayoutParams(params.getAdsInfo(), params.getElement());
        params.getGroup().addView(view, layoutParams);
    }

    /**
     * Does nothing when no KitRequest was supplied. Otherwise it reports a broken resource with
     * the request's ad type, network id and sale type together with the ad info.
     */
    protected void reportAdStatistics(KitRequest adRequest, AdsInfoBean adsInfo) {
        if (adRequest != null) {
            AdAnalytics.reportBrokenResource3(adRequest.getAdType(), adRequest.getAdNetworkId(), adRequest.getSaleType(),
                    adsInfo);
        }
    }

    protected boolean canBuild(BuildParams builderParams) {
        return true;
    }

    protected abstract V createView(BuildParams params);

    protected abstract void bindView(V view, BuildParams params);

    protected void attachTouchListener(final V view, final BuildParams params) {
        final String open_url = params.getElement().link_instructions;
        if (TextUtils.isEmpty(open_url)) {
            return;
        }
        // 有跳转指令时添加touch事件处理
        EntranceAdViewTouchListener listener = new EntranceAdViewTouchListener(view,
                params.getAdsInfo(),
                params.getAdConfig(),
                params.getElement(),
                params.getLoadParams());

        // The container itself must implement UriClickListener; any other ViewGroup makes this
        // cast throw ClassCastException. The cast is reached only when the element has link
        // instructions.
        final EntranceAdViewTouchListener.UriClickListener clickListener =
                (EntranceAdViewTouchListener.UriClickListener) params.getGroup();
        listener.setClickListener(clickListener);
        view.setOnTouchListener(listener);
    }

    /**
     * Returns false with no side effects when canBuild rejects the element. Otherwise the view is
     * added to the group before it is bound, so binding code runs on a view that already has its
     * position params and parent.
     */
    public boolean build(BuildParams params) {
        if (!canBuild(params)) {
            return false;
        }
        V v = createView(params);
        addToLayout(v, params);
        bindView(v, params);
        attachTouchListener(v, params);
        return true;
    }
}
