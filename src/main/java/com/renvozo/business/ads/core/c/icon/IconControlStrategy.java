package com.renvozo.business.ads.core.c.icon;

import com.renvozo.business.ads.core.defaults.DefaultControlStrategy;

/**
 * 图标广告控制策略
 *
 */
public class IconControlStrategy extends DefaultControlStrategy<IconDisplayView> {
}
