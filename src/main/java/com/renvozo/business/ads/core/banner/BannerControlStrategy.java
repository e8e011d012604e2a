package com.renvozo.business.ads.core.banner;

import com.renvozo.business.ads.core.defaults.DefaultControlStrategy;

/**
 * banner广告具体的业务逻辑实现类
 */
public class BannerControlStrategy extends DefaultControlStrategy<BannerDisplayView> {
}
