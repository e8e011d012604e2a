/*
 * Holds one id, one layout and two drawables copied from com.renvozo.business.ads.core.R, not a
 * package R. The nested classes TencentId and TencentLayout are named differently from R's id and
 * layout, while drawable keeps the R name.
 */
package com.renvozo.business.ads.tencent;

import com.renvozo.business.ads.core.R;

/**
 * Resource ids used by the GDT layouts: aliases of the generated R constants.
 */
public final class TencentResources {

    public static final class TencentId {
        public static final int mtb_main_interstitial_root_view = R.id.mtb_main_interstitial_root_view;
    }

    public static final class TencentLayout {
        public static final int mtb_main_full_screen_interstitial_root_layout = R.layout.mtb_main_full_screen_interstitial_root_layout;
    }

    public static final class drawable {
        public static final int mtb_gdt_tag_ad_logo = R.drawable.mtb_gdt_tag_ad_logo;
        public static final int mtb_gdt_interstitial_logo = R.drawable.mtb_gdt_interstitial_logo;
    }
}
