/*
 * Adapts a host-supplied custom view into the CPM flow: it holds a CustomRequest and a MemCache
 * key, reports success without fetching anything, and at render time builds a tappable container
 * that it hands to the base layout's custom callback. The cache entry under that key links the
 * calls. loadNext puts an entry, execute reads it to mark the request as cached (2) or realtime
 * (1), and layout removes it. Impressions and clicks are uploaded through CustomReport, using the
 * request and the render's load params.
 */
package com.renvozo.business.ads.core.cpm.custom;

import com.renvozo.business.ads.core.data.ImpressionLogger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.R;
import com.renvozo.business.ads.core.callback.BooleanCallback;
import com.renvozo.business.ads.core.callback.ProgressCallback;
import com.renvozo.business.ads.core.callback.ViewCallback;
import com.renvozo.business.ads.core.callback.ViewGroupCallback;
import com.renvozo.business.ads.core.cpm.CpmDsp;
import com.renvozo.business.ads.core.cpm.cache.CacheTypes;
import com.renvozo.business.ads.core.cpm.cache.MemCache;
import com.renvozo.business.ads.core.cpm.callback.ICpmCallback;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.dsp.bean.DspNode;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.dsp.xml.DspParserUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;
import com.renvozo.business.ads.core.view.interstitial.RoundCornerFrameLayout;

import java.util.Collection;

import org.w3c.dom.Node;

public class Custom extends CpmDsp {

    private static final boolean DEBUG = LogUtils.isEnabled;
    /**
     * 请求
     */
    private CustomRequest customRequest;

    /**
     * 缓存的键
     */
    private CacheTypes.CacheKey cacheRequest;

    @Override
    public String toString() {
        return "Custom{" +
                ", customRequest=" + customRequest +
                '}';
    }


    /**
     * 构造函数，用来构建对象
     */
    public Custom(ConfigInfo.Config config, ICpmCallback callback) {
        mConfig = config;
        mConfigInfo = config.getConfigInfo();
        mCpmCallback = callback;
        // The key is built from dsp name, position and preload flag, and loadNext, execute and
        // layout all use this one key.
        cacheRequest = new CacheTypes.CacheKey(config.getDspName(), mConfigInfo.getPosition(), mConfigInfo.getUsePreload());
        // The cast assumes the config carries a CustomRequest; any other AbsRequest subtype throws
        // ClassCastException here.
        customRequest = (CustomRequest) config.getAbsRequest();
    }

    /**
     * Leaves the config, callback and cache key unset; buildRequest fills in only the request.
     */
    public Custom() {
        super();
    }

    @Override
    public void buildRequest(int position, String pageId, DspNode node) {
        String uiType = null;
        if (null != node && null != node.bundle) {
            Collection<Node> nodeList = node.bundle;
            for (Node child : nodeList) {
                // The running value is passed as the third argument for each child, so the value
                // left after the last child is the one used; with no node or no bundle it stays
                // null.
                uiType = DspParserUtils.getStringElement(child, "ui_type", uiType);
            }
        }
        boolean uiTypeInterstutial = false;
        if ("ui_type_interstitial".equals(uiType)) {
            uiTypeInterstutial = true;
        }
        // Example: a ui_type of "ui_type_interstitial" gives UI type 1, which layout() renders as
        // the inflated interstitial; null or any other string gives 0, the full-size container.
        customRequest = new CustomRequest.CustomRequestBuilder().withPosition(position).withPageId(pageId).withUiType(uiTypeInterstutial ? 1 : 0).build();
    }

    /**
     * 清空对象
     */
    @Override
    public void clear() {
        // Only the callback and the request are dropped; the cache key and config stay, and a
        // cache entry put by loadNext is not removed here.
        super.clear();
        mCpmCallback = null;
        customRequest = null;
    }

    /**
     * 根据缓存状态设置数据类型（2 为缓存，1 为实时），并回调成功
     */
    @Override
    public void execute() {
        super.execute();
        if (DEBUG) {
            LogUtils.d("Custom", "[CPMTest] meiyin cache is available and dsp success");
        }
        // An entry is present only if loadNext put one and no layout() call has removed it since;
        // the data type chosen here is what CustomReport.uploadAdClick later turns into a load
        // type.
        CacheTypes.CacheValue value = MemCache.getInstance().get2(cacheRequest);
        if (value != null && customRequest != null) {
            customRequest.setDataType(2);
            mConfig.setDataType(2);
        } else if (value == null && customRequest != null) {
            customRequest.setDataType(1);
            mConfig.setDataType(1);
        }
        // Success is reported whether or not a request exists; with a null request neither data
        // type is set.
        onDspSuccess();
    }

    @Override
    public AbsRequest getStartupRequest(String lastRequestTime) {
        // Returns the same request object as getRequest, whatever lastRequestTime holds.
        return customRequest;
    }

    @Override
    public AbsRequest getRequest() {
        return customRequest;
    }

    @Override
    public void loadNext(int adPositionId, String pageId, ProgressCallback callback) {
        super.loadNext(adPositionId, pageId, callback);
        // Marks the slot as preloaded, so the next execute() sets data type 2; the entry stays
        // until layout() removes it.
        MemCache.getInstance().put(cacheRequest, new CacheTypes.CacheValue(mConfig.getDspName(), 2147483646));
    }

    @Override
    public boolean isCacheAvailable() {
        if (DEBUG) {
            LogUtils.d("Custom", "[CPMTest] meiyin cache is available ？ " + MemCache.getInstance().get2(cacheRequest));
        }
        // Returns true whatever the lookup logged above finds.
        return true;
    }

    @Override
    public void layout(DspRender render) {
        if (DEBUG) {
            LogUtils.d("Custom", "[CPMTest] meiyin render is null ? " + (render == null) + ", render has mtbbaselayout ? " + (render != null && render.hasBaseLayout()));
        }
        // The entry is removed before the checks below, so even a render that cannot be shown
        // makes the next execute() mark the request as realtime.
        MemCache.getInstance().remove(cacheRequest);
        if (null == render || !render.hasBaseLayout()) {
            return;
        }
        MtbBaseLayout baseLayout = render.getBaseLayout();
        final ViewGroupCallback viewGroupCallback = baseLayout.getMtbCustomCallback();
        // Without a host callback there is nowhere to attach the container, so nothing is inflated
        // and no impression is uploaded.
        if (null == viewGroupCallback) {
            if (DEBUG) {
                LogUtils.d("Custom", "[CPMTest] meiyin MtbBaseLayout has MtbCustomCallback ? " + (viewGroupCallback == null));
            }
            return;
        }
        // Each resume after the first logs a pre-impression and uploads the impression again; the
        // first resume is skipped, and the initial impression is uploaded near the end of this
        // method.
        baseLayout.setMtbResumeCallback(new BooleanCallback() {
            @Override
            public void onResult(boolean isFirstResume) {
                if (isFirstResume || render.getLoadParams() == null) {
                    return;
                }
                ImpressionLogger.logPreImpression2(render.getLoadParams().getPositionId(), render.getDspName(), false);
                CustomReport.uploadAdPvImpLog(customRequest, render.getLoadParams());
            }
        });
        // Clears any earlier ad so that repeated layout() calls do not stack containers.
        baseLayout.removeAllViews();
        RoundCornerFrameLayout layout = null;
        ViewGroup roundCornerLayout = null;
        // Precondition: customRequest must be set, and clear() nulls it.
        if (customRequest.getUiType() == 1) {
            LayoutInflater.from(baseLayout.getContext()).inflate(R.layout.mtb_main_interstital_root_view, baseLayout);
            layout = baseLayout.findViewById(R.id.mtb_interstitial_root_view);
            roundCornerLayout = baseLayout.findViewById(R.id.mtb_interstitial_round_corner);
            // The no-stroke background is shown while the host attaches its view, and it is
            // swapped for the stroked one after onAttach below.
            roundCornerLayout.setBackgroundResource(R.drawable.mtb_main_bg_interstitial_no_stroke);
            layout.setSingleTapListener(new RoundCornerFrameLayout.OnSingleTapListener() {
                @Override
                public void onSingleTap() {
                    CustomReport.uploadAdClick(customRequest, render.getLoadParams());
                }
            });
            ImageView closeBtn = baseLayout.findViewById(R.id.mtb_interstitial_img_close_button);
            // The close callback is read at click time, so a callback set on the base layout after
            // this method still receives the click.
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DEBUG) {
                        LogUtils.d("Custom", "[ABTest] The close image has been clicked!");
                    }
                    ViewCallback viewCallback = baseLayout.getMtbCloseCallback();
                    if (null != viewCallback) {
                        if (DEBUG) {
                            LogUtils.d("Custom", "[ABTest] The close callback calls!");
                        }
                        viewCallback.onViewReady(v);
                    }
                }
            });
        } else {
            // Requires the base layout to already have layout params; its height is forced to fill
            // the parent before the container is added.
            baseLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            layout = new RoundCornerFrameLayout(baseLayout.getContext());
            layout.setSingleTapListener(new RoundCornerFrameLayout.OnSingleTapListener() {
                @Override
                public void onSingleTap() {
                    CustomReport.uploadAdClick(customRequest, render.getLoadParams());
                }
            });
            baseLayout.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Uploaded once for each layout that gets this far, before the host attaches; later
        // displays are counted by the resume callback.
        CustomReport.uploadAdPvImpLog(customRequest, render.getLoadParams());
        // The host fills the round-corner container, and taps on it upload clicks through the
        // listener set above.
        viewGroupCallback.onAttach(layout, mConfig.getDspName());
        if (customRequest.getUiType() == 1 && (roundCornerLayout != null)) {
            roundCornerLayout.setBackgroundResource(R.drawable.mtb_main_bg_interstitial);
        }
        if (DEBUG) {
            LogUtils.d("Custom", "[CPMTest] meiyin callback invoked");
        }
    }
}
