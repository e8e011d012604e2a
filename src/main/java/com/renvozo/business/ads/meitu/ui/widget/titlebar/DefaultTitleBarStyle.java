/*
 * Default title bar look: the common title bar layout with a black background, white title and
 * white back and close icons. Both colours are resolved through the global Application, so it must
 * be set before TitleBarStyle.bindViews runs.
 */
package com.renvozo.business.ads.meitu.ui.widget.titlebar;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.business.ads.meitu.MtbResources;

final class DefaultTitleBarStyle extends TitleBarStyle {

    @Override
    public int getLayoutResId() {
        return MtbResources.layout.mtb_kit_common_title_bar;
    }

    @Override
    protected int getBackgroundColor() {
        // Returns a resolved colour value, not a resource id. TitleBarStyle treats 0 as unset, and
        // black resolves to non-zero.
        return ScreenUtils.getColorCompat(AdsGlobalConfig.getApplication(), android.R.color.black);
    }

    @Override
    protected int getTitleColor() {
        return ScreenUtils.getColorCompat(AdsGlobalConfig.getApplication(), android.R.color.white);
    }

    @Override
    protected int getBackIconRes() {
        return MtbResources.drawable.mtb_toolbar_btn_back_white_selector;
    }

    @Override
    protected int getCloseIconRes() {
        return MtbResources.drawable.mtb_toolbar_btn_close_white_selector;

    }

}
