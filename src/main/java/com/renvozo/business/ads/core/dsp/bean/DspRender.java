/*
 * Gathers what is needed to show one network's ad: the base layout, the view request, the load
 * parameters and data infos, plus display hints such as animator and the wait flag. Instances are
 * assembled with the nested Builder. isReady reports whether the four required parts are all set,
 * and destroy releases the layout and the request. getAnimatorType picks the entry animation from
 * the stored animator and the load parameters' data type.
 */
package com.renvozo.business.ads.core.dsp.bean;

import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.data.bean.preload.AdDataInfosBean;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;

/**
 * 1 联盟广告的素材被用来渲染DspRender实例,用于渲染联盟广告的视图 2 一个联盟广告的baseLayout为该联盟广告的基础View， viewRequest为联盟广告的视图，dsp为广告bundle数据的来源
 */
public final class DspRender {

    /**
     * Read once when the class loads, and gates all debug logging below.
     */
    private static final boolean debug = LogUtils.DEBUG;

    private MtbBaseLayout baseLayout;
    private AbsRequest viewRequest;
    private String dspName;

    private Object payload;
    /**
     * Starts true, and only setEnabled changes it.
     */
    private boolean enabled = true;
    /**
     * Written only through the Builder, and read only by toString.
     */
    private int ideaId;
    private String animator;
    /**
     * Defaults to false here unless the Builder sets it, unlike the true default in DspConfigNode.
     */
    private boolean waitLoad;
    private AdLoadParams loadParams;
    private AdDataInfosBean dataInfos;

    private String requestId;


    public MtbBaseLayout getBaseLayout() {
        return baseLayout;
    }

    public void setViewRequest(AbsRequest viewRequest) {
        this.viewRequest = viewRequest;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean hasBaseLayout() {
        if (debug) {
            LogUtils.d("MtbDspRender", "render mtbBaseLayout is null = " + (baseLayout == null));
        }
        return baseLayout != null;
    }

    public String getRequestId() {
        return requestId;
    }

    public AdLoadParams getLoadParams() {
        return loadParams;
    }

    public AdDataInfosBean getDataInfos() {
        return dataInfos;
    }

    /**
     * True only when the base layout, view request, load params and data infos are all non-null.
     * After destroy it is always false, since destroy clears the layout and the request. The first
     * two checks log when debug is on.
     */
    public boolean isReady() {
        return hasBaseLayout()
                && hasViewRequest()
                && loadParams != null
                && dataInfos != null;
    }

    public AbsRequest getViewRequest() {
        return viewRequest;
    }

    public boolean hasViewRequest() {
        if (debug) {
            LogUtils.d("MtbDspRender", "render request is null = " + (viewRequest == null));
        }
        return viewRequest != null;
    }

    public String getDspName() {
        return dspName;
    }

    /**
     * With no loadParams the result is fade_in. An animator of none gives none. Otherwise dataType
     * 1 returns the stored animator, which may be null, and any other data type returns fade_in.
     * Example: animator slide with dataType 2 yields fade_in, and with dataType 1 it yields slide.
     * The position is only logged.
     */
    public String getAnimatorType() {
        if (debug) {
            LogUtils.d("MtbDspRender", "[getAnimatorType] DspRender animator : " + animator);
        }
        if (loadParams != null) {
            int position = loadParams.getPositionId();
            int dataType = loadParams.getDataType();
            if (debug) {
                LogUtils.d("MtbDspRender", "[getAnimatorType] DspRender position : " + position + ", DataType : " + dataType);
            }
            if ("none".equals(animator)) {
                return "none";
            }
            return (dataType == 1) ? animator : "fade_in";
        } else {
            if (debug) {
                LogUtils.d("MtbDspRender", "[getAnimatorType] mAdLoadParams is null !");
            }
            return "fade_in";
        }
    }

    public boolean isWaitLoad() {
        return waitLoad;
    }

    public Object getPayload() {
        return payload;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Removes the layout's children before dropping the reference, then nulls the layout and the
     * request. Load params, data infos and payload stay set.
     */
    public void destroy() {
        if (debug) {
            LogUtils.i("MtbDspRender", "[MtbDspRender] destroy");
        }
        if (baseLayout != null) {
            if (debug) {
                LogUtils.i("MtbDspRender", "[MtbDspRender] destroy, mtbBaseLayout != null, removeAllViews.");
            }
            baseLayout.removeAllViews();
        }
        baseLayout = null;
        viewRequest = null;

    }

    @Override
    public String toString() {
        return "DspRender{" +
                "mtbBaseLayout=" + baseLayout +
                ", mtbViewRequest=" + viewRequest +
                ", dsp='" + dspName + '\'' +
                ", animator='" + animator + '\'' +
                ", waitLoad=" + waitLoad +
                ", mIdeaId=" + ideaId +
                '}';
    }

    /**
     * Each Builder wraps one DspRender created up front, and build hands back that same object.
     * Setters called after build, or a second build, change the instance already returned.
     */
    public static final class Builder {
        final DspRender target = new DspRender();

        public Builder setIdeaId(int ideaId) {
            target.ideaId = ideaId;
            return this;
        }

        public Builder setViewRequest(AbsRequest viewRequest) {
            target.viewRequest = viewRequest;
            return this;
        }

        public Builder setLoadParams(AdLoadParams loadParams) {
            target.loadParams = loadParams;
            return this;
        }

        public Builder setDataInfos(AdDataInfosBean dataInfos) {
            target.dataInfos = dataInfos;
            return this;
        }

        public Builder setBaseLayout(MtbBaseLayout baseLayout) {
            target.baseLayout = baseLayout;
            return this;
        }

        public Builder setDspName(String dspName) {
            target.dspName = dspName;
            return this;
        }

        public Builder setWaitLoad(boolean waitLoad) {
            target.waitLoad = waitLoad;
            return this;
        }

        public DspRender build() {
            return target;
        }

        public Builder setAnimator(String animator) {
            target.animator = animator;
            return this;
        }
    }


}
