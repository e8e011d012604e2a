package com.renvozo.business.ads.core.agent;

import android.support.annotation.Nullable;

import com.renvozo.business.ads.core.cpm.CpmAgent;
import com.renvozo.business.ads.core.cpm.callback.ICpmListener;
import com.renvozo.business.ads.core.data.bean.preload.AdDataInfosBean;

/**
 * 约定 SDK 加载广告的行为
 */
public interface AdAgent {
    /**
     * 加载广告
     *
     * @param params 广告请求参数
     */
    void load(AdLoadParams params);

    /**
     * cpm and sourceTag go along with a CPM listener. They are not described by this interface.
     */
    void loadWithCpmListener(AdLoadParams params, int cpm, String sourceTag, ICpmListener iCpmListener);

    /**
     * 通过 cpm 代理加载广告
     *
     * @param params 广告请求参数
     * @param agent  cpm代理类{@link CpmAgent}
     */
    void loadWithCpm(AdLoadParams params, @Nullable CpmAgent agent, String source);

    /**
     * 处理广告数据
     *
     * @param dataInfos 广告实体
     */
    void handleDataInfos(AdLoadParams params, AdDataInfosBean dataInfos);

    /**
     * 预拉取广告
     *
     * @param params 广告请求参数
     */
    void prefetch(AdLoadParams params);

    /**
     * 取消某个广告请求
     *
     * @param params 广告请求参数
     */
    void cancel(AdLoadParams params);
}
