/*
 * Works out how long an ad should be shown, in milliseconds. getVideoDuration uses the ad's own
 * duration only when the render info holds a video element (element_type 1). Otherwise it falls
 * back to getConfigDuration, which reads the configured seconds from extra_configs and converts
 * them to milliseconds.
 */
package com.renvozo.business.ads.core.data;

import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.data.bean.RenderInfoBean;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 广告时间助手，获取视频或者配置时长。
 *
 */
public final class AdsDurationHelper {

    /**
     * 广告配置时长，秒数转毫秒数。
     *
     * @return 配置时长，单位：毫秒
     */
    public static int getConfigDuration(final AdsInfoBean adsInfoBean) {
        // Stays -1 when the bean, its render info or extra_configs is missing; since -1 is not
        // positive, it is returned unconverted.
        int configDuration = -1;
        if (null != adsInfoBean && null != adsInfoBean.render_info && null != adsInfoBean.render_info.extra_configs) {
            // -1表示播放到最后一帧
            configDuration = adsInfoBean.render_info.extra_configs.getDuration();
            // A configured -1 becomes 3 seconds, so the caller gets 3000. A configured 0 stays 0
            // and is not multiplied.
            if (configDuration == -1) {
                // 配置时间为播放到最后一帧，默认3秒
                configDuration = 3;
            }
        }
        // 配置时长单位，秒转毫秒
        if (configDuration > 0) {
            // For example, a configured 5 seconds becomes 5000 milliseconds.
            configDuration *= 1000;
        }
        return configDuration;
    }

    /**
     * 获取广告视频素材时长。
     *
     * @param adsInfoBean 广告数据
     * @return 视频素材时长，单位；毫秒
     */
    public static int getVideoDuration(final AdsInfoBean adsInfoBean) {
        if (AdDataManager.isDebug()) {
            LogUtils.info("Mtb_AdsInfo", "[getVideoDuration] getSplashDuration() start! adsInfoBean = " + adsInfoBean);
        }
        int videoDuration = -1;
        if (null != adsInfoBean && null != adsInfoBean.render_info
                && !CollectionUtils.isEmptyList(adsInfoBean.render_info.elements)) {
            // 遍历全部元素，以最后一个视频元素为准
            for (final RenderInfoBean.ElementsBean elementsBean : adsInfoBean.render_info.elements) {
                if (null == elementsBean) {
                    continue;
                }
                // The duration is read from the ad bean, not from the element, so several video
                // elements all yield the same value.
                if (elementsBean.element_type == 1) {
                    if (AdDataManager.isDebug()) {
                        LogUtils.info("Mtb_AdsInfo", "[getVideoDuration] " + ImageLoader.describeResource(elementsBean.resource));
                    }
                    videoDuration = adsInfoBean.duration;
                    // A non-positive ad duration is normalised to -1 so the fallback below takes
                    // over.
                    if (videoDuration <= 0) {
                        // 广告数据duration字段无效，返回-1，使用配置时长。<u>此处的duration字段只有在视频素材存在时，才有效。</u>
                        videoDuration = -1;
                    }
                    if (AdDataManager.isDebug()) {
                        LogUtils.info("Mtb_AdsInfo", "[getVideoDuration] duration = " + videoDuration);
                    }
                }
            }
        }
        // For example, with no video element and a configured 5 seconds, this returns 5000; with a
        // configured -1, it returns 3000.
        if (videoDuration < 0) {
            // 未读取到视频时长，使用配置时长
            if (AdDataManager.isDebug()) {
                LogUtils.info("Mtb_AdsInfo", "[getVideoDuration] The video duration resolved failure.");
            }

            videoDuration = getConfigDuration(adsInfoBean);
            if (AdDataManager.isDebug()) {
                LogUtils.info("Mtb_AdsInfo", "[getVideoDuration] Get duration from config duration = " + videoDuration);
            }
        }
        return videoDuration;
    }

    /**
     * Returns true at the first element of type 1, and false when the bean, its render info or its
     * element list is null.
     */
    public static boolean hasVideoElement(final AdsInfoBean adsInfoBean) {
        if (null == adsInfoBean || null == adsInfoBean.render_info || null == adsInfoBean.render_info.elements) {
            return false;
        }
        for (final RenderInfoBean.ElementsBean elementsBean : adsInfoBean.render_info.elements) {
            if (elementsBean.element_type == 1) {
                return true;
            }
        }
        return false;
    }
}
