/*
 * Builds the video element of an ad. canBuild accepts the element only when ImageLoader reports
 * its resource as cached, and otherwise reports ad statistics and returns false. createView then
 * makes a PlayerView for that resource, and bindView gives it the resource's local path and URL.
 * bindView also registers the player with the layout when the layout is a VideoBaseLayout, and
 * always with the group, which must be an MtbAdSingleMediaViewGroup.
 */
package com.renvozo.business.ads.meitu.ui.generator.builder;

import android.view.View;

import com.renvozo.business.ads.core.data.ImageLoader;
import com.renvozo.business.ads.core.data.bean.RenderInfoBean;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.VideoBaseLayout;
import com.renvozo.business.ads.meitu.ui.widget.MtbAdSingleMediaViewGroup;
import com.renvozo.business.ads.meitu.ui.widget.player.PlayerView;

/**
 * 按照视频资源绑定视频View
 */
public class VideoViewBuilder extends ViewBuilder {

    private static final boolean DEBUG = LogUtils.DEBUG;

    /**
     * Rejects the element when its resource is not cached, after reporting statistics with the ad
     * config and ad info; any cached resource passes.
     */
    @Override
    protected boolean canBuild(BuildParams params) {
        RenderInfoBean.ElementsBean bean = params.getElement();

        // 检查视频资源URL是否可用
        if (!ImageLoader.isCached(bean.resource)) {
            //  广告异常，数据统计
            reportAdStatistics(params.getAdConfig(), params.getAdsInfo());
            if (DEBUG) {
                LogUtils.print(VideoViewBuilder.class.getSimpleName(), "setRenderIsFailed resource :" + bean.resource);
            }
            return false;
        }

        return true;
    }

    @Override
    protected View createView(BuildParams params) {
        return createPlayer(params);
    }

    /**
     * The cast expects the PlayerView made by createView; a view of another type throws
     * ClassCastException.
     */
    @Override
    protected void bindView(View view, BuildParams params) {
        bindPlayer((PlayerView) view, params);
    }

    /**
     * 设置播放View准备工作
     *
     * @param params
     * @return
     */
    protected PlayerView createPlayer(BuildParams params) {
        String mediaUrl = params.getElement().resource;
        // An ad_imp_type of 3 picks the constructor that takes an extra false before the load
        // params; any other value uses the shorter one.
        if (params.getAdsInfo().ad_imp_type == 3) {
            return new PlayerView(params.getGroup().getContext(), params.getAdsInfo(),
                    params.getAdConfig(), params.getCallback(), mediaUrl,
                    false, params.getLoadParams());
        } else {
            return new PlayerView(params.getGroup().getContext(), params.getAdsInfo(),
                    params.getAdConfig(), params.getCallback(), mediaUrl,
                    params.getLoadParams());
        }
    }

    /**
     * 绑定播放器
     *
     * @param player 播放器
     * @param params 构建参数
     */
    protected void bindPlayer(PlayerView player, BuildParams params) {
        RenderInfoBean.ElementsBean bean = params.getElement();
        // The player receives both the local path ImageLoader gives for the resource and the
        // resource URL itself.
        player.setDataSourcePath(ImageLoader.getLocalPath(bean.resource));
        player.setDateSourceUrl(bean.resource);

        //添加BaseLayout中 播放器View
        if (params.getLayout() instanceof VideoBaseLayout) {
            ((VideoBaseLayout) params.getLayout()).setMtbPlayerView(player);
        }

        //添加原生广告布局中 播放器View
        ((MtbAdSingleMediaViewGroup) params.getGroup()).setAdMediaView(player);
    }

}
