/*
 * Exposes the generated view id of the main image icon under a constant.
 */
package com.renvozo.business.ads.core.resource;

import com.renvozo.business.ads.core.R;

/**
 * 广告核心模块的控件 id，生成的 R 常量的别名。
 */
public final class ViewIds {
    public static final int mtb_main_image_icon = R.id.mtb_main_image_icon;
}
