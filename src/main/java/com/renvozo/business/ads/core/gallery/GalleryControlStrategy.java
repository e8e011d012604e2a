package com.renvozo.business.ads.core.gallery;

import com.renvozo.business.ads.core.defaults.DefaultControlStrategy;

/**
 * 画廊广告具体的业务逻辑实现类
 */
public class GalleryControlStrategy extends DefaultControlStrategy<GalleryDisplayView> {
}
