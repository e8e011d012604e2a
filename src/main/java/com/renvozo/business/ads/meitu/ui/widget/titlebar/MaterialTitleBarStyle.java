/*
 * Material-style title bar look: the Material design layout with a light toolbar background, dark
 * title text and black back and close icons. TitleBarFactory picks it when MtbAdSetting reports
 * the Material title bar style.
 */
package com.renvozo.business.ads.meitu.ui.widget.titlebar;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.business.ads.meitu.MtbResources;

final class MaterialTitleBarStyle extends TitleBarStyle {

    @Override
    public int getLayoutResId() {
        return MtbResources.layout.mtb_kit_material_design_title_bar;
    }

    @Override
    protected int getBackgroundColor() {
        // Colours are resolved through the global Application context, so it must be available
        // before TitleBarStyle.bindViews calls this.
        return ScreenUtils.getColorCompat(AdsGlobalConfig.getApplication(), MtbResources.color.toolbar_background_light);
    }

    @Override
    protected int getTitleColor() {
        return ScreenUtils.getColorCompat(AdsGlobalConfig.getApplication(), MtbResources.color.toolbar_title_dark);
    }

    @Override
    protected int getBackIconRes() {
        return MtbResources.drawable.mtb_toolbar_btn_back_black_selector;
    }

    @Override
    protected int getCloseIconRes() {
        return MtbResources.drawable.mtb_toolbar_btn_close_black_selector;
    }

}
