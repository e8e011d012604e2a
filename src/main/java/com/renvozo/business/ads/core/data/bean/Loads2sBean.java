/*
 * Holds a second-party ad response and judges its availability from the first ad's expiry alone.
 */
package com.renvozo.business.ads.core.data.bean;

import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.TimeUtils;

import java.util.List;

public class Loads2sBean extends BaseBean {

    /**
     * 二方缓存广告出参实体 请求的二方广告 API 对应实体
     */

    private static final long serialVersionUID = 3855118645823995679L;

    public String ad_network_id;
    public String oriadn;
    public List<AdsInfoBean> ad_data;
    public String ad_id;
    public String ad_idea_id;
    public String user_agent;

    /**
     * 判断二方广告是否可用
     *
     * @return 第0个广告未过期时为 true
     */
    public boolean isAvailable() {

        if (CollectionUtils.isEmptyList(ad_data)) {
            return false;
        }

        long expireTime = ad_data.get(0).cache_expires;
        if (DEBUG) {
            LogUtils.log("BaseBean", "第0个是否可用：" + (TimeUtils.nowSeconds() <= expireTime)
                    + " expireTime :" + expireTime);
        }
        // Available while the current second count is at or before cache_expires, so an expiry
        // equal to now still counts; later entries in ad_data are not checked. With expiry 1000,
        // the ad is available at 1000 and unavailable at 1001.
        return TimeUtils.nowSeconds() <= expireTime;
    }
}
