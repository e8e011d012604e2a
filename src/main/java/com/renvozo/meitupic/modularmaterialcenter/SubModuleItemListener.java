/*
 * Connects the material center adapter's item callbacks to the controller. A sub-module click is
 * logged and then opens that sub-module through the controller's static helper with the flag true.
 * Image requests go to one of the controller's two loaders, depending on its column mode.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.widget.ImageView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;
import com.renvozo.meitupic.modularmaterialcenter.manager.MaterialCenterAdapter.MaterialItemListener;
import com.renvozo.mtxx.analytics.AnalyticsConfig;

/**
 * Item listener for the controller's adapter; package clicks and exposures are ignored here.
 */
class SubModuleItemListener implements MaterialItemListener {
    /**
     * Controller that is passed to its class's static helpers and whose loaders are used; it is
     * fixed at construction.
     */
    final MaterialCenterController controller;

    SubModuleItemListener(final MaterialCenterController controller) {
        this.controller = controller;
    }

    @Override
    public void onPackageClick(final SubCategoryEntity subCategoryEntity) {
    }

    @Override
    public void onSubModuleClick(final SubModuleEntity subModuleEntity) {
        // Logs the category click with the sub-module id before navigation.
        EventLogger.logEvent(AnalyticsConfig.MATERIAL_CENTER_CATEGORY_CLICK, "\u5206\u7c7b\u70b9\u51fb", String.valueOf(subModuleEntity.getSubModuleId()));
        // The controller goes in as an argument because openSubModule is a static method of the
        // controller class.
        MaterialCenterController.openSubModule(this.controller, subModuleEntity, true);
    }

    @Override
    public void onPackageExposed(final StatPair statPair) {
    }

    @Override
    public void loadImage(final String path, final ImageView imageView, final boolean showDefaultPic, final int defaultResId) {
        // Two-column mode uses the three-argument loader and drops defaultResId;
        // single-column passes defaultResId on with the extra flag false.
        if (MaterialCenterController.isTwoColumn(this.controller)) {
            this.controller.loadImage(path, imageView, showDefaultPic);
        }
        else {
            this.controller.loadImage(path, imageView, showDefaultPic, false, defaultResId);
        }
    }
}
