/*
 * Exposes the generated layout id of the main icon layout under a constant.
 */
package com.renvozo.business.ads.core.resource;

import com.renvozo.business.ads.core.R;

/**
 * 广告核心模块的布局 id，生成的 R 常量的别名。
 */
public final class LayoutIds {
    public static final int mtb_main_icon_layout = R.layout.mtb_main_icon_layout;
}
